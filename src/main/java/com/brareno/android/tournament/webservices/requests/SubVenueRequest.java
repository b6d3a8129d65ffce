/*
 * Request carrying only a tournament_id, assigned by callers after construction.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

public class SubVenueRequest implements Request {

	public SubVenueRequest() {}
	
	public String tournament_id;
	
}
