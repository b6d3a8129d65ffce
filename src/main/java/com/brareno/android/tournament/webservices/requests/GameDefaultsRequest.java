/*
 * Request that carries a single flight id, passed in through the constructor.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

public class GameDefaultsRequest implements Request {
    
    public String flight_id;
    
    public GameDefaultsRequest(String flightId) {
        this.flight_id = flightId;
    }

}
