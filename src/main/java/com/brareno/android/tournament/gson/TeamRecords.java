package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.Map;

/**
 * A team's row in the standings; values are keyed by the standings element keys.
 */
public class TeamRecords implements Serializable {

    private static final long serialVersionUID = -1244821893297324396L;

    private String team_id;

    private String team_name;

    /**
     * Keyed by the standings element keys. A column missing here has no value, and get returns
     * null for it.
     */
    private Map<String, String> values;

    public String getTeam_id() {
        return team_id;
    }

    public String getTeam_name() {
        return team_name;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
