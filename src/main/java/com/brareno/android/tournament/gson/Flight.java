package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.List;

/**
 * Flight of a tournament with its teams; microsite_settings may be null.
 */
public class Flight implements Serializable {

    private static final long serialVersionUID = 5447037917266456697L;

    private String id;

    private String name;

    /**
     * Null when the flight has no microsite settings; check before use.
     */
    private MicrositeSettings microsite_settings;

    /**
     * Null when the JSON has no teams.
     */
    private List<Team> teams;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public MicrositeSettings getMicrosite_settings() {
        return microsite_settings;
    }

    public List<Team> getTeams() {
        return teams;
    }

    /**
     * Returns the name so a Flight can be shown directly in list adapters.
     */
    @Override
    public String toString() {
        return name;
    }
}
