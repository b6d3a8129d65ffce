package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * Score for one team; the raw value keeps its quotes.
 */
public class Score implements Serializable {
    private static final long serialVersionUID = -4328802018950361720L;

    private String team_id;

    private String score;

    public Score(String team_id, String score) {
        this.team_id = team_id;
        this.score = score;
    }

    /**
     * @return the team_id
     */
    public String getTeam_id() {
        return team_id;
    }

    /**
     * @param team_id the team_id to set
     */
    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    /**
     * @return the score
     */
    public String getScore() {
        return sanitizeScore();
    }

    /**
     * @param score the score to set
     */
    public void setScore(String score) {
        this.score = score;
    }

    @Override
    public String toString() {
        // Shows the raw, unsanitized score.
        return "Score [team_id=" + team_id + ", score=" + score + "]";
    }

    /**
     * @return String the sanitized score
     */
    private String sanitizeScore() {
        return this.score.replace("\"", "");
    }
}
