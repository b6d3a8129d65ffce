package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A game's scores, one Score per team in the order the server lists them; built by
 * ScoresDeserializer.
 */
public class Scores implements Serializable {

    private static final long serialVersionUID = -3234482978551465278L;

    private List<Score> scores;

    public Scores() {
        // Starts empty, so getScores never returns null, even for a game without scores.
        scores = new ArrayList<Score>();
    }

    public List<Score> getScores() {
        return scores;
    }

    public void addScore(String teamId, String score) {
        // Duplicates are not checked; scores are kept in the order they are added.
        scores.add(new Score(teamId, score));
    }
}
