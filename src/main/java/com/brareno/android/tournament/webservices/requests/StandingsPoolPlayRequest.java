package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.webservices.Request;

/**
 * Path parameters of TOURNAMENT_FLIGHT_STAGES, read by URLParamManager through their field
 * names. The tournament is the currently selected one.
 */
public class StandingsPoolPlayRequest implements Request {
    private static final long serialVersionUID = 4117432513226870521L;

    public StandingsPoolPlayRequest() {
        // Captured at construction, so switching tournament afterwards does not change this
        // request.
        tournamentId = TournamentApp.getCurrentlySelectedTournament().getId();
    }

    /**
     * Public and named after the path placeholders; renaming a field breaks its match.
     */
    public String tournamentId;
    public String flightId;

    public void setFlightId(String flightId) {
        this.flightId = flightId;
    }
}
