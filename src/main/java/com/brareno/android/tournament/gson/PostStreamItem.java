package com.brareno.android.tournament.gson;

/**
 * Stream entry for a text post.
 */
public class PostStreamItem extends BaseStreamItem {

    private static final long serialVersionUID = -6896490793065602121L;

    /**
     * Filled by Gson from the entry's "content" key.
     */
    private String content;

    public String getContent() {
        return content;
    }
}
