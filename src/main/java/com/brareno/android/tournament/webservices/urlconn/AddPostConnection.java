/*
 * Sends a new tournament post as a URL-encoded form body to the Api host plus /posts.
 * PostConnection hands provideOutput the caller's parameters (tournament id, content, optional
 * user alias), and one of two templates is filled with each value encoded.
 */
package com.brareno.android.tournament.webservices.urlconn;

import com.brareno.android.tournament.gson.PostStreamItem;
import com.brareno.android.tournament.webservices.Api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;

public class AddPostConnection extends PostConnection<PostStreamItem> {

    public AddPostConnection(OnFinishedConnectionCallback requester, List<Header> headers) {
        super(requester, headers);
        // Only this constructor sets clz.
        clz = PostStreamItem.class;
    }
    
    public AddPostConnection(OnFinishedConnectionCallback requester) {
        super(requester);
    }

    private String FORMAT = "post[object_id]=%s&post[object_type]=Tournament&post[content]=%s";
    
    private String FORMAT2 = "post[object_id]=%s&post[object_type]=Tournament&post[content]=%s&post[user_alias]=%s";
    
    @Override
    public String provideOutput(String[] parameters) {
        // Any other parameter count yields an empty body, which PostConnection still writes
        // because it skips only null.
        if(parameters.length == 2)
            return String.format(FORMAT, encode(parameters[0]), encode(parameters[1]));
        else if(parameters.length == 3)
            return String.format(FORMAT2, encode(parameters[0]), encode(parameters[1]), encode(parameters[2]));     //user alias included
        return "";

    }

    private static String encode(String value) {
        try {
            // String.valueOf turns null into the text "null"; for example "a b&c" encodes to
            // "a+b%26c".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected String setUrl() {
        return Api.getInstance().getHostUrl() + "/posts";
    }

}
