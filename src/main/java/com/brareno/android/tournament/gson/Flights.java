package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Flights response wrapper.
 */
public class Flights implements Response {

	private static final long serialVersionUID = -501136176417116712L;
		
	public List<Flight> result;

	/**
	 * Given a team, returns the Flights that they are in.
	 * This might result in an empty list, never null.
	 */
	public List<Flight> filterFlightsByTeamId(Team team) {
		List<Flight> filteredFlights = new ArrayList<Flight>();
		// Throws if result or any flight's team list is null.
		for (Flight flight : result) {
			for (Team flightTeam : flight.getTeams()) {
				if (flightTeam.getId().equals(team.getId())) {
					filteredFlights.add(flight);
					// Stops after the first match so a flight is added once even if the team is
					// listed twice.
					break;
				}
			}
		}

		return filteredFlights;
	}
}
