/*
 * Serializable model of one standings node in a subseason, holding its type, name and id plus the
 * team records under it. Gson matches field names as written, so the JSON keys must be the
 * snake_case names and teamRecords.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Standing implements Serializable {

    private static final long serialVersionUID = 7775747293194119501L;

    private String subseason_id;

    private String standings_node_type;

    private String standings_node_name;

    private String standings_node_id;

    private List<TeamRecords> teamRecords;

    /**
     * Gson uses this constructor, so teamRecords stays an empty list rather than null when the
     * JSON lacks it.
     */
    public Standing() {
        teamRecords = new ArrayList<TeamRecords>();
    }

    /**
     * Stores the given list as is: the caller's list is shared, and a null argument leaves
     * teamRecords null.
     */
    public Standing(String subseason_id, String standings_node_type, String standings_node_name, String standings_node_id,
                    List<TeamRecords> teamRecords) {
        this.subseason_id = subseason_id;
        this.standings_node_type = standings_node_type;
        this.standings_node_name = standings_node_name;
        this.standings_node_id = standings_node_id;
        this.teamRecords = teamRecords;
    }

    /**
     * @return the subseason_id
     */
    public String getSubseason_id() {
        return subseason_id;
    }

    /**
     * @param subseason_id the subseason_id to set
     */
    public void setSubseason_id(String subseason_id) {
        this.subseason_id = subseason_id;
    }

    /**
     * @return the standings_node_type
     */
    public String getStandings_node_type() {
        return standings_node_type;
    }

    /**
     * @param standings_node_type the standings_node_type to set
     */
    public void setStandings_node_type(String standings_node_type) {
        this.standings_node_type = standings_node_type;
    }

    /**
     * @return the standings_node_name
     */
    public String getStandings_node_name() {
        return standings_node_name;
    }

    /**
     * @param standings_node_name the standings_node_name to set
     */
    public void setStandings_node_name(String standings_node_name) {
        this.standings_node_name = standings_node_name;
    }

    /**
     * @return the standings_node_id
     */
    public String getStandings_node_id() {
        return standings_node_id;
    }

    /**
     * @param standings_node_id the standings_node_id to set
     */
    public void setStandings_node_id(String standings_node_id) {
        this.standings_node_id = standings_node_id;
    }

    /**
     * @return the teamRecords
     */
    public List<TeamRecords> getTeamRecords() {
        // Returns the live list, so a caller's changes show in this object.
        return teamRecords;
    }

    /**
     * @param teamRecords the teamRecords to set
     */
    public void setTeamRecords(List<TeamRecords> teamRecords) {
        // Replaces the reference; passing null undoes the empty default.
        this.teamRecords = teamRecords;
    }

}
