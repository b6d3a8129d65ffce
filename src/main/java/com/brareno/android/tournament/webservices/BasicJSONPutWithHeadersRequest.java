/*
 * Sends a JSON PUT with caller-given headers from its constructor, building the UTF-8 body and the
 * headers in setup before performRequest runs.
 */
package com.brareno.android.tournament.webservices;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

/**
 * A very thin wrapper around BasicRequest that sends the given headers with a JSON PUT
 */
public class BasicJSONPutWithHeadersRequest extends BasicRequest {

    public BasicJSONPutWithHeadersRequest(String url, Header[] headers, String body) {
        setup(url, body, headers);
        performRequest();
    }


    private void setup(String url, String body, Header[] headers) {
        HttpPut request = new HttpPut(url);
        try {
            HttpEntity params = new StringEntity(body, "UTF-8");
            request.setEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            assert false;
        }
        // A null headers array throws NullPointerException here; unlike BasicJSONPutRequest, no
        // Accept header is added.
        for (Header h: headers) {
            request.addHeader(h);
        }
        // Added after the caller's headers; addHeader does not replace, so a caller's Content-Type
        // is sent as well.
        request.addHeader("Content-Type", "application/json");

        this.request = request;
    }
}
