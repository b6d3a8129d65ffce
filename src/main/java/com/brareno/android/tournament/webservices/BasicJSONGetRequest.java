/*
 * Hands a GET for the given URL, with no extra headers, to the BasicRequest constructor.
 */
package com.brareno.android.tournament.webservices;

import org.apache.http.client.methods.HttpGet;

public class BasicJSONGetRequest extends BasicRequest {
    public BasicJSONGetRequest(String url) {
        super(new HttpGet(url));
    }
}
