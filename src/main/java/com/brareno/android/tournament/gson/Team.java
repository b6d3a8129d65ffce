package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * Team entry; id and team_id are separate fields, and seed is set only by deserialization.
 */
public class Team implements Serializable {

    private static final long serialVersionUID = -1604550594634787760L;

    private String id;

    private String name;

    private String short_name;

    private String abbrev;

    private String team_id;

    private String subseason_id;

    private String seed;

    /**
     * Leaves seed null, since no constructor or setter assigns it.
     */
    public Team(String id, String name, String short_name, String abbrev, String team_id, String subseason_id) {
        this.id = id;
        this.name = name;
        this.short_name = short_name;
        this.abbrev = abbrev;
        this.team_id = team_id;
        this.subseason_id = subseason_id;
    }

    /**
     * @return the id
     */
    public String getId() {
        return this.id;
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
        return this.name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the short_name
     */
    public String getShort_name() {
        return this.short_name;
    }

    /**
     * @param short_name the short_name to set
     */
    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    /**
     * @return the abbrev
     */
    public String getAbbrev() {
        return abbrev;
    }

    /**
     * @param abbrev the abbrev to set
     */
    public void setAbbrev(String abbrev) {
        this.abbrev = abbrev;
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
     * @return the subseason_id
     */
    public String getSubseason_id() {
        return subseason_id;
    }

    /**
     * Null unless the JSON included a seed.
     */
    public String getSeed() {
        return seed;
    }

    /**
     * @param subseason_id the subseason_id to set
     */
    public void setSubseason_id(String subseason_id) {
        this.subseason_id = subseason_id;
    }

    /**
     * Returns the name so a Team can be shown directly in list adapters.
     */
    @Override
    public String toString() {
        return this.name;
    }

}
