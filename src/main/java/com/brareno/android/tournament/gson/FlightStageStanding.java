/*
 * Forms one node of a recursive standings tree. Each node has an id, a name, a type, the flight
 * stage it belongs to, child nodes of the same type and the team records held at that level. Code
 * that walks the tree descends through getChildNodes.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.List;

public class FlightStageStanding implements Serializable {

	private static final long serialVersionUID = -6594970847728986109L;

	private String standings_node_id;

    private String standings_node_name;

    private String standings_node_type;

    private String flight_stage_id;

    /**
     * Not initialised, so leaf nodes may have null children instead of an empty list, and a tree
     * walk must check for null before iterating.
     */
    private List<FlightStageStanding> childNodes;

    /**
     * camelCase, unlike the snake_case fields above, so automatic name-based mapping fills these
     * two only from keys spelled the same way.
     */
    private List<TeamRecords> teamRecords;

    /**
     * Leaves both lists null and every string null.
     */
    public FlightStageStanding() {
    }

    public String getFlight_stage_id() {
        return flight_stage_id;
    }

    public void setFlight_stage_id(String flight_stage_id) {
        this.flight_stage_id = flight_stage_id;
    }

    public String getStandings_node_type() {
        return standings_node_type;
    }

    public void setStandings_node_type(String standings_node_type) {
        this.standings_node_type = standings_node_type;
    }

    public String getStandings_node_name() {
        return standings_node_name;
    }

    public void setStandings_node_name(String standings_node_name) {
        this.standings_node_name = standings_node_name;
    }

    public String getStandings_node_id() {
        return standings_node_id;
    }

    public void setStandings_node_id(String standings_node_id) {
        this.standings_node_id = standings_node_id;
    }

    public List<TeamRecords> getTeamRecords() {
        return teamRecords;
    }

    public void setTeamRecords(List<TeamRecords> teamRecords) {
        this.teamRecords = teamRecords;
    }

    public List<FlightStageStanding> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<FlightStageStanding> childNodes) {
        // The list is stored by reference, so adding children to it after this call changes this
        // node's subtree.
        this.childNodes = childNodes;
    }
}
