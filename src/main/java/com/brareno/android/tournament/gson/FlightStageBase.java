package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.List;

/**
 * Fields shared by every flight stage; type is one of the Consts.FLIGHT_STAGE_* values, and
 * FlightStagesDeserializer picks the subclass by it.
 */
public class FlightStageBase implements Serializable {

    private static final long serialVersionUID = 6333299584869717221L;

    private String name;

    private String type;

    private List<FlightStageTeam> teams;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * The team's seed in this stage, or 0 when the team has none.
     */
    public int getSeed(String teamId) {
        // A stage without teams gives seed 0 for every team.
        if (teams != null) {
            for (FlightStageTeam team : teams) {
                // The first matching entry wins if a team is listed twice. A null teamId never
                // matches and gives 0.
                if (team.getTeam_id().equals(teamId)) {
                    return team.getSeed();
                }
            }
        }
        return 0;
    }
}
