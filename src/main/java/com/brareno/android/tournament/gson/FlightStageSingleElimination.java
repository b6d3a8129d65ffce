package com.brareno.android.tournament.gson;

import java.util.List;

/**
 * Elimination stage, single or double: its brackets.
 */
public class FlightStageSingleElimination extends FlightStageBase {

    private static final long serialVersionUID = -8725608909984416526L;

    /**
     * Null when the stage JSON has no brackets.
     */
    private List<Bracket> brackets;

    public List<Bracket> getBrackets() {
        return brackets;
    }
}
