package com.brareno.android.tournament.webservices;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * A very thin wrapper around BasicRequest that sends the given headers with a GET
 */
public class BasicJSONGetWithHeadersRequest extends BasicRequest {
    private static final String TAG = BasicJSONGetWithHeadersRequest.class.getSimpleName();

    public BasicJSONGetWithHeadersRequest(String url, org.apache.http.Header[] headers) {
        // Create GET Method w/ headers
        super(setHeaders(url, headers));
    }

    /**
     * Static because it runs inside the super(...) argument, before the instance exists. A null or
     * empty array yields a plain GET.
     */
    private static HttpUriRequest setHeaders(String url, Header[] headers) {
        HttpGet theGet = new HttpGet(url);

        if (headers != null && headers.length > 0) {
            for (Header header: headers) {
                theGet.addHeader(header);
            }
        }
        return theGet;
    }
}
