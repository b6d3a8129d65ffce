/*
 * Builds a DELETE request carrying a UTF-8 JSON body, with JSON Accept and Content-Type headers,
 * and sends it as soon as the object is constructed. setup stores the request in the inherited
 * field before performRequest is called.
 */
package com.brareno.android.tournament.webservices;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class BasicJSONDeleteRequest extends BasicRequest {

    public BasicJSONDeleteRequest(String url, String body) {
        setup(url, body);
        performRequest();
    }

    private void setup(String url, String body) {
        HttpDeleteReplayIt request = new HttpDeleteReplayIt(url);
        try {
            HttpEntity params = new StringEntity(body, "UTF-8");
            request.setEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            assert false;
        }
        request.addHeader("Accept", "application/json");
        request.addHeader("Content-Type", "application/json");

        this.request = request;
    }
}
