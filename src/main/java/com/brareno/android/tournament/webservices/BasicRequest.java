/*
 * Runs one blocking HTTP call for a prepared request and keeps the outcome in fields that callers
 * read afterwards through getters. The public constructor stores the request and performs it at
 * once, so the result is ready when the constructor returns. Subclasses use the protected
 * constructor, set request themselves and then call performRequest. performRequest adds timeouts
 * and a default Accept header, builds a fresh client, and turns every failure into a
 * connectionError string instead of throwing. A body is kept only for 200 and 201 responses, as
 * raw bytes.
 */
package com.brareno.android.tournament.webservices;

import android.util.Log;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.ui.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.CoreConnectionPNames;

// performs an HTTP call to a given URL
public class BasicRequest {
    private static final String TAG = BasicRequest.class.getSimpleName();
    /**
     * Public status values that callers compare with getReturnedStatus. If the call fails before
     * any response arrives, returnedStatus stays at the int default 0, which equals
     * STATUS_RUNNING.
     */
    public static int STATUS_RUNNING = 0;
    public static int STATUS_CONNECTION_ERROR = -1;
    public static int STATUS_TIEMOUT = -2;
    public static int STATUS_HTTP_OK = 200;
    public static int STATUS_HTTP_CREATED = 201;
    /**
     * Set only by getReturnedData, which swaps a 200 status to this value when the body has zero
     * bytes.
     */
    private static final int STATUS_EMPTY_RESPONSE = -200;
    
    private int returnedStatus;  // the HTTP status returned from the call
    private String connectionError;
    private byte[] returnedData;  // the raw data returned from the call
    
    /**
     * Both values are in milliseconds: 2000 bounds connection setup and 30000 bounds the wait for
     * response data (the socket timeout).
     */
    private static int CONNECTION_TIMEOUT = 2000;
    private static int RESPONSE_TIMEOUT = 30000;

    protected HttpUriRequest request;
 
    public BasicRequest(HttpUriRequest request) {
        this.request = request;
        performRequest();
    }

    /**
     * Leaves request null and performs nothing, so a subclass must assign request before calling
     * performRequest.
     */
    protected BasicRequest() {

    }

    protected void performRequest() {
        request.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
        request.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIMEOUT);

        // if no headers have been set, make sure the default Accept header is at least set
        if (request.getAllHeaders().length == 0) {
            request.addHeader("Accept", "application/json");
        }

        DefaultHttpClient httpClient;
        
        // Release builds use an explicit HTTPS scheme registry with hostname verification
        if (Consts.IS_DEBUG_BUILD) {
            httpClient = new DefaultHttpClient();
        } else {
            final HostnameVerifier hostnameVerifier = 
                    org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
    
            // Only https on port 443 is registered, so this client has no scheme for plain http
            // URLs.
            SchemeRegistry registry = new SchemeRegistry();
            org.apache.http.conn.ssl.SSLSocketFactory socketFactory = 
                    org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            registry.register(new Scheme("https", socketFactory, 443));
            // This client is created only to lend its default parameters to the connection manager
            // and to the final client.
            HttpClient httpclient = new DefaultHttpClient();
            SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);
            httpClient = new DefaultHttpClient(mgr, httpclient.getParams());       
        }

        if (SplashActivity.sDebug) {
            log(request);
        }

        try {
            // Execute HTTP request
            HttpResponse response = httpClient.execute(request);

            returnedStatus = response.getStatusLine().getStatusCode();
            // The body is read only for 200 and 201, and any other status leaves returnedData
            // null. Example: a 404 throws UnexpectedStatusException, so connectionError becomes
            // that exception's toString.
            if (returnedStatus == STATUS_HTTP_OK || returnedStatus == STATUS_HTTP_CREATED) {
                InputStream input = null;
                try {
                    input = response.getEntity().getContent();
                    // Copies the stream in 1024-byte chunks until read returns -1, so a body of
                    // any length ends up in one array.
                    ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = input.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                    returnedData = output.toByteArray();
                } finally {
                    if (input != null) {
                        input.close();
                    }
                }
            } else if (returnedStatus == 0) {
                // Thrown inside the try, so the IOException handler below sets "Network error".
                throw new IOException("Connection couldn't be established.");
            } else {
                throw new UnexpectedStatusException(response.getStatusLine());
            }

        } catch (ClientProtocolException e) {
            // ClientProtocolException is an IOException subclass, so its handler must come before
            // the IOException one for the more specific message to be used.
            connectionError = "Protocol error";
            e.printStackTrace();
        } catch (IOException e) {
            connectionError = "Network error";
            e.printStackTrace();
        } catch (UnexpectedStatusException e) {
            connectionError = e.toString();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            connectionError = e.toString();
            e.printStackTrace();
        } catch (Exception e) {
            // This catch-all means performRequest never throws; callers detect failure through a
            // non-null connectionError or through the status.
            connectionError = e.toString();
            e.printStackTrace();
        } finally {
            // The client and its connection manager are made for this one call; shutting it down
            // also closes a connection whose body was not read.
            httpClient.getConnectionManager().shutdown();
        }
    }
    

    /**
     * Reading has a side effect: a zero-length body with status 200 changes the status to -200 and
     * sets an error message. A zero-length 201 body is left as is, and a null array, meaning no
     * body was read, triggers nothing.
     */
    public byte[] getReturnedData() {
        if (returnedData != null && returnedData.length == 0 && returnedStatus == STATUS_HTTP_OK) {
            returnedStatus = STATUS_EMPTY_RESPONSE;
            connectionError = "Error: empty response";
        }
        return returnedData;
    }

    public void setReturnedData(byte[] returnedData) {
        this.returnedData = returnedData;
    }

    /**
     * Returns null when no body was kept. Otherwise it decodes the bytes as UTF-8 through
     * getReturnedData, so the empty-200 status swap also happens here.
     */
    public String getReturnedDataAsString() {
        String result = null;
        if (null != returnedData) {
            try {
                result = new String(getReturnedData(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();  // this should never happen
            }
        }
        return result;
    }

    public int getReturnedStatus() {
        return returnedStatus;
    }

    /**
     * These setters let code outside performRequest overwrite the outcome fields directly.
     */
    public void setReturnedStatus(int status) {
        this.returnedStatus = status;
    }

    public String getConnectionError() {
        return connectionError;
    }

    public void setConnectionError(String connectionError) {
        this.connectionError = connectionError;
    }

    /**
     * Logs the request URI and every header name and value at verbose level. It is called only
     * when SplashActivity.sDebug is set.
     */
    private void log(HttpUriRequest r) {
        Header[] headers = r.getAllHeaders();
        Log.v(TAG,"Request URI: " + r.getURI());

        if (null == headers || 0 == headers.length) {
            Log.v(TAG, "Empty header");
            return;
        }
        for (Header h : headers) {
            Log.v(TAG, "Header: " + h.getName() + ":" + h.getValue());
        }
    }

}
