package com.brareno.android.tournament.gson;

/**
 * A post of the tournament's posts list; same fields as the stream's post entries.
 */
public class Post extends PostStreamItem {

    /**
     * Adds no fields; Gson fills it exactly like a PostStreamItem.
     */
    private static final long serialVersionUID = 610734744273849274L;
}
