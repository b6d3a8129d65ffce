package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * List of Tournaments
 * 
 */
public class Tournaments implements Response {

	private static final long serialVersionUID = -7390224670109657672L;

	private List<Tournament> result;

	public Tournaments() {
		result = new ArrayList<Tournament>();
	}

	/***
	 * @param result
	 */
	public Tournaments(List<Tournament> result) {
		this.result = result;
	}

	/***
	 * @return {@link List} List of tournaments.
	 */
	public List<Tournament> getResult() {
		return result;
	}

	/***
	 * @param result
	 *            {@link List} List of tournaments.
	 */
	public void setResult(List<Tournament> result) {
		this.result = result;
	}

	/***
	 * @return Number of tournaments
	 */
	public int numTournaments() {
		// Returns 0 both when the list is null and when it is empty.
		return result != null && !result.isEmpty() ? result.size() : 0;
	}
}
