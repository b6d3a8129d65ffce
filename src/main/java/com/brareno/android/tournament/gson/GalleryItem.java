package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

/**
 * A photo or video gallery of the tournament.
 */
public class GalleryItem implements Response {

    private static final long serialVersionUID = 1737295576891447044L;

    /**
     * An int here, while Tournament and Flight ids are Strings.
     */
    private int id;

    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the name so a gallery can be shown directly in list adapters.
     */
    @Override
    public String toString() {
        return name;
    }
}
