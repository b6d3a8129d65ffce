/*
 * Serializable holder for four thumbnail strings, one per size, filled by Gson.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

public class StreamThumbnails implements Serializable {
    private static final long serialVersionUID = 76038682302554134L;

    public String large;
    public String medium;
    public String small;
    public String thumb;
}
