/*
 * Sends a JSON POST with caller-given headers as soon as it is constructed; setup builds the UTF-8
 * body, adds the headers and stores the request before performRequest runs.
 */
package com.brareno.android.tournament.webservices;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
 * A very thin wrapper around BasicRequest that sends the given headers with a JSON POST
 */
public class BasicJSONPostWithHeadersRequest extends BasicRequest {
    public BasicJSONPostWithHeadersRequest(String url, Header[] headers, String body) {
        setup(url, body, headers);
        performRequest();
    }

	private static HttpUriRequest setHeaders(String url, Header[] headers) {

		final HttpGet theGet = new HttpGet(url);
		for (final Header header: headers) {
			theGet.addHeader(header);
		}
		return theGet;
	}

    private void setup(String url, String body, Header[] headers) {
		HttpPost request = new HttpPost(url);
        try {
            HttpEntity params = new StringEntity(body, "UTF-8");
            request.setEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            assert false;
        }
		// headers must not be null; an empty array leaves Content-Type as the only header, and no
		// Accept header is added here.
		for (Header h: headers) {
			request.addHeader(h);
		}
        // addHeader appends, so a Content-Type among the given headers is sent alongside this one.
        request.addHeader("Content-Type", "application/json");

        this.request = request;
    }
}
