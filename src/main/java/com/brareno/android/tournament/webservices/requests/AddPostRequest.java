/*
 * Holds the tournament id and text content for a new post; the constructor sets both, but the
 * fields stay publicly writable.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

public class AddPostRequest implements Request {
	private static final long serialVersionUID = -3487486773950895447L;

	public AddPostRequest(String tournamentId, String content) {
		this.tournamentId = tournamentId;
		this.content = content;
	}
	
	public String tournamentId;
	public String content;
}
