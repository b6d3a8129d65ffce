/*
 * Builds a POST and sends it during construction. setup makes the entity through the overridable
 * getEntity, picks headers by whether a file is given, and stores the request before
 * performRequest runs. The public constructor posts a UTF-8 JSON string; the protected one lets
 * subclasses add a file and a progress listener.
 */
package com.brareno.android.tournament.webservices;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.utils.CountingMultipartRequestEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class BasicJSONPostRequest extends BasicRequest {

    protected CountingMultipartRequestEntity.ProgressListener listener;

    public BasicJSONPostRequest(String url, String body) {
        setup(url, body, null);
        performRequest();
    }

    /**
     * listener is assigned before setup so an overriding getEntity can read it; fields declared in
     * a subclass are still unset then, because Java runs this constructor before the subclass's
     * field initializers.
     */
    protected BasicJSONPostRequest(String url, String body, File file, CountingMultipartRequestEntity.ProgressListener listener) {
        this.listener = listener;
        setup(url, body, file);
        performRequest();
    }

    private void setup(String url, String body, File file) {
        HttpPost request = new HttpPost(url);
        try {
            HttpEntity params = getEntity(body, request, file);
            request.setEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            assert false;
        }
        if (file == null) {
            request.addHeader("Accept", "application/json");
            request.addHeader("Content-Type", "application/json");
        } else {
            request.addHeader("Accept", "application/json");
            request.addHeader("Content-Type", "multipart/form-data; boundary=" + Consts.MULTIPART_BOUNDRY);
        }

        this.request = request;
    }

    // Override me for file uploads!
    protected HttpEntity getEntity(String body, HttpPost request, File file) throws UnsupportedEncodingException {
        // Passed out of the constructor, since setup catches only UnsupportedEncodingException; a
        // file given without an override of this method fails here.
        if (file != null) {
            throw new IllegalArgumentException("File uploads are not supported in this class. Did you mean to use FileWithJSONPostRequest?");
        }

        return new StringEntity(body, "UTF-8");
    }
}
