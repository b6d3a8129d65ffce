/*
 * Uploads a video to the server's uploaded_videos endpoint as a multipart POST in the background
 * and hands the parsed result to a callback on the main thread. doInBackground builds an HTTP
 * client and adds OAuth and multipart headers. If a content URI is given, it copies that URI into
 * the shared file at Consts.VIDEO_FILE_PATH. It then posts that file with the tournament id,
 * description and optional alias, and reads the response into a string. It also writes the
 * response to temp.html, checks for status 200 and parses the body as JSON. onPostExecute passes
 * the result, or null on any failure, to the callback.
 */
package com.brareno.android.tournament.webservices.urlconn;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.VideoStreamItem;
import com.brareno.android.tournament.webservices.Api;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * Parameters are read by position: params[1] is the description, params[2] an optional content URI
 * and params[3] an optional user alias.
 */
public class UploadVideoTask extends AsyncTask< String, Void, VideoStreamItem > {
	
	/**
	 * Receives the upload result in onPostExecute, including null when anything failed.
	 */
	private OnFinishedConnectionCallback requester;
	private static final String TAG = UploadVideoTask.class.getSimpleName();
	/**
	 * Used for the content resolver and the private files directory.
	 */
	private Context context;
	
	public UploadVideoTask(Context context, OnFinishedConnectionCallback activityToCallBackTo) {
		this.requester = activityToCallBackTo;
		this.context = context;
	}

	@Override
	protected VideoStreamItem doInBackground(String... params) {
		
		// Collects the response body; readLine drops line breaks, so the lines are joined without
		// newlines.
		StringBuilder s = new StringBuilder();
		HttpClient httpClient;
		
		// Debug builds use a default client. Release builds register only an https scheme on port
		// 443 with the browser-compatible hostname verifier.
		if (Consts.IS_DEBUG_BUILD) {
			httpClient = new DefaultHttpClient();
		} else {
			HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
            SchemeRegistry registry = new SchemeRegistry();
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            registry.register(new Scheme("https", socketFactory, 443));
            DefaultHttpClient httpclient = new DefaultHttpClient();
            // A single-connection manager; it is shut down in the finally block after every
            // attempt.
            SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);
            httpClient = new DefaultHttpClient(mgr, httpclient.getParams());
		}
        
        HttpPost httpPostRequest = new HttpPost(Api.getInstance().getHostUrl() + "/uploaded_videos");
		HashMap< String, String > headers = WebServiceUtils.prepareOauthHeadersAsMap();
		// The boundary here must match the one given to the MultipartEntity below, or the server
		// cannot split the parts.
		headers.put("Content-Type", "multipart/form-data;boundary=" + Consts.API_STRING_BOUNDARY);
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			httpPostRequest.addHeader(entry.getKey(), entry.getValue());
		}
		httpPostRequest.addHeader("Connection", "Keep-Alive");
   
		try {
					
			// Without a URI in params[2], whatever file already sits at VIDEO_FILE_PATH is
			// uploaded. With one, the file is overwritten in 1024-byte chunks; a 2500-byte video
			// is copied as 1024, 1024 and 452 bytes.
			if (params.length > 2 && params[2] != null) {
				ContentResolver cr = context.getContentResolver();
				try (FileOutputStream outputStream = new FileOutputStream(Consts.VIDEO_FILE_PATH);
						InputStream openInputStream = cr.openInputStream(Uri.parse(params[2]))) {
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int len = 0;
					while ((len = openInputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					outputStream.flush();
				}
			}
			
			File file = new File(Consts.VIDEO_FILE_PATH);	
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, Consts.API_STRING_BOUNDARY, Charset.defaultCharset());
			reqEntity.addPart("uploaded_video[filedata]", new FileBody(file, "application/octet-stream"));
			// If no tournament is selected and the getter returns null, the resulting exception is
			// caught below and the task yields null.
			reqEntity.addPart("uploaded_video[object_id]", new StringBody(TournamentApp.getCurrentlySelectedTournament().getId(), "text/plain", Charset.defaultCharset()));
			reqEntity.addPart("uploaded_video[object_type]", new StringBody("Tournament", "text/plain", Charset.defaultCharset()));
			// Fewer than two params makes this index fail, which also ends in a null result.
			reqEntity.addPart("uploaded_video[description]", new StringBody(params[1], "text/plain", Charset.defaultCharset()));
			if (params.length >= 4) {
				reqEntity.addPart("uploaded_video[user_alias]", new StringBody(params[3], "text/plain", Charset.defaultCharset()));
			}
			httpPostRequest.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(httpPostRequest);
			
			// Read the response body
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8")); 
			String sResponse;
			while ((sResponse = reader.readLine()) != null) { 
			  s = s.append(sResponse);
			}
			reader.close();
			
			// DEBUGGING
			
			
			// write file, in the app's private storage
			File txtFile = new File(context.getFilesDir().getPath() + File.separatorChar + "temp.html");
			// Overwrites temp.html in the app's files directory on every run.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(txtFile));
			outputStreamWriter.write(s.toString());
			outputStreamWriter.close();
			
			Log.d(Consts.DEBUG_TAG, "File path: " + txtFile.getAbsolutePath());
			Log.d(Consts.DEBUG_TAG, "Response length: " + s.length());
			
			// END DEBUGGING

			StatusLine statusLine = response.getStatusLine();
			// The status is checked only after the body has been read and written out, so a
			// non-200 body still lands in the file before the task returns null.
			if(statusLine.getStatusCode() != HttpStatus.SC_OK) {
				Log.e(TAG, String.format("Error uploading video, status code %d: %s", statusLine.getStatusCode(), statusLine));
				throw new IOException("Unknown status code.");
			}
			// Malformed JSON is caught below and yields null; an empty body parses to null.
			return TournamentApp.getGsonInstance().fromJson(s.toString(), VideoStreamItem.class);
		} catch (Exception e) {
			// Every exception, including a non-200 status, is logged and turned into a null result
			// rather than propagated.
			e.printStackTrace();
			return null;
		} finally {
			// Runs on both the success and failure paths, so the connection is always released.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	@Override  
	protected void onPostExecute(VideoStreamItem result) {
		super.onPostExecute(result);
		// Called on the main thread after doInBackground returns; a null result means the upload
		// or parsing failed.
		this.requester.onFinishedConnection(result);
	}

}
