/*
 * Builds a PUT with a UTF-8 JSON body and JSON Accept and Content-Type headers, then sends it from
 * the constructor. setup stores the built request in the inherited field, and performRequest runs
 * only after that.
 */
package com.brareno.android.tournament.webservices;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

public class BasicJSONPutRequest extends BasicRequest {

    public BasicJSONPutRequest(String url, String body) {
        setup(url, body);
        performRequest();
    }

    private void setup(String url, String body) {
        HttpPut request = new HttpPut(url);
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
