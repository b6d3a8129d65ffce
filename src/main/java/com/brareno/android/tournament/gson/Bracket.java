/*
 * Describes one bracket: its id, label, flight and flight stage names, display label, bracket type
 * and a list of rounds. Field names match snake_case keys, and the rounds list starts out empty
 * rather than null.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Bracket implements Serializable {

    private static final long serialVersionUID = 8403415480153680846L;
    private String id;
    private String label;
    private String flight_name;
    private String flight_stage_name;
    private String label_display;
    private String bracket_type;
    private List<BracketRound> bracket_rounds;

    public Bracket() {
        // Starting with an empty list means a bracket built here and given no rounds returns an
        // empty list instead of null from getBracket_rounds.
        bracket_rounds = new ArrayList<BracketRound>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFlight_name() {
        return flight_name;
    }

    public void setFlight_name(String flight_name) {
        this.flight_name = flight_name;
    }

    public String getFlight_stage_name() {
        return flight_stage_name;
    }

    public void setFlight_stage_name(String flight_stage_name) {
        this.flight_stage_name = flight_stage_name;
    }

    public List<BracketRound> getBracket_rounds() {
        return bracket_rounds;
    }

    public void setBracket_rounds(List<BracketRound> bracket_rounds) {
        // The caller's list is stored as is, so any later changes to that list show up here, and
        // passing null brings back a null rounds list.
        this.bracket_rounds = bracket_rounds;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The getter names differ from the field names they read, and the class offers no setter for
     * label_display or bracket_type.
     */
    public String getLabelDisplay() {
        return label_display;
    }

    public String getBracketType() {
        return bracket_type;
    }

}
