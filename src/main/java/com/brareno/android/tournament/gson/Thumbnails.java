/*
 * Serializable holder for four thumbnail strings, agg_thumb, large, small and thumb.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

public class Thumbnails implements Serializable {

    private static final long serialVersionUID = 81814587893627466L;

    public String agg_thumb;
    public String large;
    public String small;
    public String thumb;

}
