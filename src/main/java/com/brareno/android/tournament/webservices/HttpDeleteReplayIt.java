/*
 * DELETE request that extends the entity-enclosing base class, so a body can be attached to it.
 * getMethod reports DELETE, and the String constructor parses its argument with URI.create.
 */
package com.brareno.android.tournament.webservices;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/** 
 * Custom Class for doing HTTP DELETES 
 *
 */
public class HttpDeleteReplayIt extends HttpEntityEnclosingRequestBase {
	
    public final static String METHOD_NAME = "DELETE";

    public HttpDeleteReplayIt() {
        super();
    }

    public HttpDeleteReplayIt(final URI uri) {
        super();
        setURI(uri);
    }

    /**
     * @throws IllegalArgumentException if the uri is invalid.
     */
    public HttpDeleteReplayIt(final String uri) {
        super();
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }

}
