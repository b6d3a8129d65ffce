package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.List;

/**
 * One round of a bracket; rounds are numbered from 1 and title is a key of the round labels.
 */
public class BracketRound implements Serializable {

    private static final long serialVersionUID = -3710926191287894455L;

    private int round;

    /**
     * A key into the round labels, not display text.
     */
    public String title;

    private List<BracketNode> bracket_nodes;

    public int getRound() {
        return round;
    }

    /**
     * Null when the JSON has no bracket_nodes.
     */
    public List<BracketNode> getBracket_nodes() {
        return bracket_nodes;
    }
}
