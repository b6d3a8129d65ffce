package com.brareno.android.tournament.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.brareno.android.tournament.webservices.UnexpectedStatusException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Dumb image loader that grabs an image from a URL.  It returns the bitmap
 */
public class DumbImageGetterTask extends AsyncTask<String, Integer, Bitmap> {

    private String imageURL;

    @Override
    protected Bitmap doInBackground(String... params) {

        imageURL = params[0];
        byte[] data = null;

        try {
            data = fetchFromWeb(imageURL);
        } catch (UnexpectedStatusException e) {
            e.printStackTrace();
        }
        // Null data, either from a failed fetch or a response too small to be an image, gives a
        // null bitmap.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Downloads the whole body into memory. Returns null on network errors or bodies under 512
     * bytes; a non-200 status throws.
     */
    public static byte[] fetchFromWeb(String imageURL) throws UnexpectedStatusException {

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(imageURL);
        InputStream in = null;
        ByteArrayOutputStream controlBytes = new ByteArrayOutputStream();
        try {
            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                in = response.getEntity().getContent();
                byte[] chunk = new byte[256];
                int bytesRead = 0;
                while ((bytesRead = in.read(chunk)) != -1) {
                    controlBytes.write(chunk, 0, bytesRead);
                }
                Log.d("webgallery","Downloaded "+imageURL);
            } else {
                // Thrown inside the try, but not caught by it, so it reaches the caller after the
                // finally block closes the streams and shuts the client's connections down.
                throw new UnexpectedStatusException(response.getStatusLine());
            }
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            // A download that broke off is no image, whatever part of it has come.
            e1.printStackTrace();
            return null;
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                controlBytes.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();
        }
        // Responses smaller than 512 bytes are not treated as images
        if (controlBytes.size()<512) {
            return null;
        }

        return controlBytes.toByteArray();
    }

}
