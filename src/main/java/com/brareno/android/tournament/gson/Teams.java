/*
 * Gson response holding a team list under result, with helpers to add and remove teams.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

import java.util.ArrayList;
import java.util.List;

public class Teams implements Response {

    private static final long serialVersionUID = 3603200680924440719L;

    private List<Team> result;

    /**
     * Starts empty, so addTeam works without a prior setResult.
     */
    public Teams() {
        this.result = new ArrayList<Team>();
    }

    /**
     * Keeps the given list itself; a null list makes addTeam and removeTeam throw.
     */
    public Teams(List<Team> result) {
        this.result = result;
    }

    /**
     * @return the result
     */
    public List<Team> getResult() {
        return result;
    }

    /**
     * @param result the result to set
     */
    public void setResult(List<Team> result) {
        this.result = result;
    }

    public void addTeam(Team team) {
        this.result.add(team);
    }

    /**
     * Removes by index; an out-of-range position throws IndexOutOfBoundsException.
     */
    public void removeTeam(int position) {
        this.result.remove(position);
    }
}
