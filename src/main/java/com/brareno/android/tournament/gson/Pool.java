package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.List;

/**
 * Pool in a flight stage; the underscore names are the JSON keys.
 */
public class Pool implements Serializable {

    private static final long serialVersionUID = -5386363576455377788L;

    private String id;

    private String name;

    /**
     * Holds PoolSeed entries, unlike teams, which holds FlightStageTeam entries.
     */
    private List<PoolSeed> pools;

    private String flight_stage_id;

    /**
     * Primitive int, so a missing value reads as 0.
     */
    private int num_teams;

    private List<FlightStageTeam> teams;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the flight_stage_id
     */
    public String getFlight_stage_id() {
        return flight_stage_id;
    }

    /**
     * @param flight_stage_id the flight_stage_id to set
     */
    public void setFlight_stage_id(String flight_stage_id) {
        this.flight_stage_id = flight_stage_id;
    }

    /**
     * @return the pools
     */
    public List<PoolSeed> getPools() {
        return pools;
    }

    /**
     * @param pools the pools to set
     */
    public void setPools(List<PoolSeed> pools) {
        this.pools = pools;
    }

    /**
     * @return the num_teams
     */
    public int getNum_teams() {
        return num_teams;
    }

    /**
     * @param num_teams the num_teams to set
     */
    public void setNum_teams(int num_teams) {
        this.num_teams = num_teams;
    }

    /**
     * @return the teams
     */
    public List<FlightStageTeam> getTeams() {
        return teams;
    }

    /**
     * @param teams the teams to set
     */
    public void setTeams(List<FlightStageTeam> teams) {
        this.teams = teams;
    }

}
