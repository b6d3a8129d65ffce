/*
 * Request carrying only a tournament_id, which callers assign after the no-argument constructor.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

public class CanWriteRequest implements Request {

	public CanWriteRequest() {}
	
	public String tournament_id;
}
