/*
 * Request body that sends a game status, a map of scores keyed by string, and overtime and
 * shootout flags.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Request;

import java.util.HashMap;
import java.util.Map;

public class GameQuickScore implements Request {

    public String status;
    public Map<String, Integer> scores;
    /**
     * Package-private primitives, so both flags are false when the two-argument constructor is
     * used.
     */
    boolean overtime;
    boolean shootout;


    /**
     * The parameter is typed HashMap while the field is a Map, and the map reference is stored as
     * given, so later changes by the caller change what this request carries.
     */
    public GameQuickScore(String status, HashMap<String, Integer> scores) {
        super();
        this.status = status;
        this.scores = scores;

    }

    public GameQuickScore(String status, HashMap<String, Integer> scores, boolean overtime, boolean shootout) {
        super();
        this.status = status;
        this.scores = scores;
        this.overtime = overtime;
        this.shootout = shootout;
    }

}
