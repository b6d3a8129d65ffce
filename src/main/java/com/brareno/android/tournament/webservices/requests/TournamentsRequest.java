/*
 * Queries tournaments of one organization between two start bounds, kept as strings exactly as
 * passed; org_id is an int and cannot be null.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

public class TournamentsRequest implements Request {
	private static final long serialVersionUID = -788082634632171472L;
	
	public TournamentsRequest(String start_after, String start_before, int org_id) {
		this.start_after = start_after;
		this.start_before = start_before;
		this.org_id = org_id;
	}

	public String start_after;
	public String start_before;
	public int org_id;
}
