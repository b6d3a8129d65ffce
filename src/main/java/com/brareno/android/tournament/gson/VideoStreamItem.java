package com.brareno.android.tournament.gson;

/**
 * Stream entry for an uploaded video; links holds the video's URLs, its thumbnail (".png") and
 * its encodings (such as "_720") among them.
 */
public class VideoStreamItem extends BaseStreamItem {

    private static final long serialVersionUID = 7296365424835324345L;

    private String description;

    /**
     * Null when the entry has no links. The thumbnail and the encodings are told apart only by how
     * their URLs end.
     */
    private String[] links;

    public String getDescription() {
        return description;
    }

    public String[] getLinks() {
        return links;
    }
}
