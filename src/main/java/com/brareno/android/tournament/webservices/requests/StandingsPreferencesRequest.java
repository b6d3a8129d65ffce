package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

/**
 * Path parameter of FLIGHT_STANDINGS_PREFERENCES, read by URLParamManager through its field name.
 */
public class StandingsPreferencesRequest implements Request {
    private static final long serialVersionUID = -3820117464983166129L;

    /**
     * Null until setFlightId is called; the name must stay as the path placeholder reads it.
     */
    public String flightId;

    public void setFlightId(String flightId) {
        this.flightId = flightId;
    }
}
