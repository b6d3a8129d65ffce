/*
 * Uploads a photo to the gallery_photos endpoint on a background thread and hands the parsed
 * PhotoStreamItem, or null on any failure, to the requester on the UI thread. Params index 1 is
 * the description, index 2 an optional content URI and index 3 an optional user alias; index 0 is
 * not read. The image is either copied from the URI into a private temp file or taken from the
 * camera path, then sent as multipart form data with the current tournament id and the OAuth
 * headers from WebServiceUtils, and the reply is parsed with the app's Gson.
 */
package com.brareno.android.tournament.webservices.urlconn;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.PhotoStreamItem;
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

public class UploadPhotoTask extends AsyncTask<String, Void, PhotoStreamItem> {
    
    private static final String TAG = UploadPhotoTask.class.getSimpleName();

    /**
     * Called exactly once, from onPostExecute.
     */
    private OnFinishedConnectionCallback requester;
    /**
     * Supplies the private files directory and the content resolver.
     */
    private Context context;

    public UploadPhotoTask(Context context, OnFinishedConnectionCallback requester) {
        this.requester = requester;
        this.context = context;
    }

    @Override
    protected PhotoStreamItem doInBackground(String... params) {
        StringBuilder s = new StringBuilder();
        DefaultHttpClient httpClient;
        // Debug builds use a default client; other builds register https on port 443 with a socket
        // factory using browser-compatible hostname verification.
        if (Consts.IS_DEBUG_BUILD) {
            httpClient = new DefaultHttpClient();
        }
        else {
            HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            SchemeRegistry registry = new SchemeRegistry();
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            // The constant is declared as an X509HostnameVerifier, so the cast holds.
            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            registry.register(new Scheme("https", socketFactory, 443));

            HttpClient httpclient = new DefaultHttpClient();
            // The connection manager owns the registry and is shut down in the finally block.
            SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);
            httpClient = new DefaultHttpClient(mgr, httpclient.getParams());
        }
        

        HttpPost httpPostRequest = new HttpPost(Api.getInstance().getHostUrl() + "/gallery_photos");
        HashMap<String, String> headers = WebServiceUtils.prepareOauthHeadersAsMap();
        // This boundary must match the one given to the MultipartEntity below, or the server
        // cannot split the parts.
        headers.put(WebServiceUtils.KEY_CONTENT_TYPE, "multipart/form-data;boundary=" + Consts.API_STRING_BOUNDARY);
        for (Map.Entry<String, String> entry : headers.entrySet()) {

            httpPostRequest.addHeader(entry.getKey(), entry.getValue()); 

        }
        httpPostRequest.addHeader("Connection","Keep-Alive");
        
        try {
            
            //copy the selected image into a temp file
            File file = new File(context.getFilesDir(),"tmp_photo.png");
            // Without a URI the photo the camera wrote to PHOTO_FILE_PATH is sent.
            if(params.length > 2 && params[2] != null) {
                ContentResolver cr = context.getContentResolver();      
                // Try-with-resources closes both streams even when the copy throws.
                try (FileOutputStream outputStream = new FileOutputStream(file.getPath());
                        InputStream openInputStream = cr.openInputStream(Uri.parse(params[2]))) {
                    // Copies in 1024-byte chunks; a 2500-byte image takes reads of 1024, 1024 and
                    // 452 bytes, then read returns -1.
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int len = 0;
                    while ((len = openInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                }
            } else {
                file = new File(Consts.PHOTO_FILE_PATH);
            }

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, Consts.API_STRING_BOUNDARY, Charset.defaultCharset());

            reqEntity.addPart("gallery_photo[filedata]", new FileBody(file, "application/octet-stream"));
            // A missing selected tournament throws here, and the catch turns that into a null
            // result.
            reqEntity.addPart("gallery_photo[object_id]", new StringBody(TournamentApp.getCurrentlySelectedTournament().getId(), "text/plain", Charset.defaultCharset()));
            reqEntity.addPart("gallery_photo[object_type]", new StringBody("Tournament", "text/plain", Charset.defaultCharset()));
            // With fewer than two params this index throws, which also ends in a null result.
            reqEntity.addPart("gallery_photo[description]", new StringBody(params[1], "text/plain", Charset.defaultCharset()));
            // Index 3 exists only when length is at least 4.
            if(params.length >= 4)
                reqEntity.addPart("gallery_photo[user_alias]", new StringBody(params[3], "text/plain", Charset.defaultCharset()));

            httpPostRequest.setEntity(reqEntity);               

            HttpResponse response = httpClient.execute(httpPostRequest);        

            // readLine strips line breaks, so the collected body is one joined string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String sResponse;
            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            reader.close();

            
            //dump the response to the app's private storage for debugging
            String realFile = context.getFilesDir().getPath() + File.separatorChar + "temp.html";
            File txtFile = new File(realFile);  
            OutputStreamWriter outputStreamWriter  = new OutputStreamWriter(new FileOutputStream(txtFile));
            outputStreamWriter.write(s.toString());
            outputStreamWriter.close();
            Log.d(Consts.DEBUG_TAG, "File path: " + txtFile.getAbsolutePath());
            Log.d(Consts.DEBUG_TAG, "Response length: " + s.length());
            
            // The status is checked only after the body is read and written to temp.html, so error
            // bodies are kept too.
            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                throw new IOException("Unknown status code.");

            // A JSON shape that does not match PhotoStreamItem throws and yields null.
            return TournamentApp.getGsonInstance().fromJson(s.toString(), PhotoStreamItem.class); 
        } catch (Exception e) {
            // Any failure, including a non-200 status or a body that is not JSON, makes the task
            // return null.
            Log.e(TAG, "Error uploading photo");
            return null;
        } finally {
            // Runs on every path, including the returns, so connections are released.
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(PhotoStreamItem result) {
        // Runs on the UI thread; a null result tells the requester the upload failed.
        super.onPostExecute(result);
        requester.onFinishedConnection(result);   

    }
}
