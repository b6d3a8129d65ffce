/*
 * Selects a tournament and date, optionally narrowed by a team id or a venue id.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

public class TournamentRequest implements Request {
	public TournamentRequest(String id, String date) {
		tournamentId = id;
		this.date = date;
		teamId = null;
	}
	
	public TournamentRequest(String id, String date, String teamId) {
		tournamentId = id;
		this.date = date;
		this.teamId = teamId;
	}
	/**
	 * This constructor leaves teamId null, while the others leave venueId at 0.
	 */
	public TournamentRequest(String id, String date, int venueId) {
        tournamentId = id;
        this.date = date;
        this.venueId = venueId;
    }
	
	/**
	 * The chained assignment sets both fields to null, which is already their default.
	 */
	public TournamentRequest() {
		tournamentId = date = null;
	}
	
	private static final long serialVersionUID = -174378752881313042L;

	public String tournamentId;
	public String date;
	public String teamId;
	public int venueId;
}
