/*
 * Gson response for a list of posts plus whether the user may post.
 */
package com.brareno.android.tournament.gson;

import com.google.gson.annotations.SerializedName;
import com.brareno.android.tournament.webservices.Response;

import java.util.ArrayList;
import java.util.List;

public class Posts implements Response {
    private static final long serialVersionUID = -4663037183578205380L;

    public List<Post> posts;

    @SerializedName("user_can_post")
    public boolean userCanPost;

    /**
     * Starts with an empty list; Gson calls this no-arg constructor and replaces the list only if
     * the JSON has posts.
     */
    public Posts() {
        posts = new ArrayList<Post>();
    }

}
