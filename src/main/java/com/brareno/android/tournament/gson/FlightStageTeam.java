/*
 * Read-only pairing of a team id with its seed, looked up by FlightStageBase.getSeed, which
 * returns the seed for a matching team_id.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * A team's seed in a flight stage.
 */
public class FlightStageTeam implements Serializable {

    private static final long serialVersionUID = -4245842306154592625L;

    private String team_id;

    private int seed;

    public String getTeam_id() {
        return team_id;
    }

    public int getSeed() {
        return seed;
    }
}
