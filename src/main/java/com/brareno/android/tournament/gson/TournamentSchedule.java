/*
 * Wraps a list of Game objects and offers a sorted view, per-team, per-flight and per-field game
 * lists, and text search over the team, flight and field names drawn from those games. One static
 * comparator orders games by parsed start time, with unset times last, and getResult and each
 * filterGamesBy method apply it. The search methods rebuild their Team, Flight and Field lists
 * from the games on every call and match names case-insensitively under Consts.LOCALE. Each hit is
 * returned as a FilterResult tagged with a FilterType, so a caller can pick the matching
 * filterGamesBy method.
 */
package com.brareno.android.tournament.gson;

import android.text.TextUtils;
import android.util.Log;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.webservices.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tournament Schedule
 * 
 */
public class TournamentSchedule implements Response {
	private static final long serialVersionUID = -152973291254708942L;

	private static final String TAG = TournamentSchedule.class.getSimpleName();
	/**
	 * Parses each game's starts_at text; this one instance serves every comparison.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE);

	private static final Comparator<Game> sGameComparator = new Comparator<Game>() {

		@Override
		public int compare(Game lhs, Game rhs) {
			int comparison = 0;
			// Games with no start time sort after all timed games: for lhs null and rhs set the
			// result is 1, so lhs moves later, and two null times compare as equal.
			if (lhs.getStarts_at() == null && rhs.getStarts_at() == null) {
				Log.w(TAG, "rhs and lhs start date are null");
			} else if (lhs.getStarts_at() == null && rhs.getStarts_at() != null) {
				Log.w(TAG, "lhs start date is null");
				comparison = 1;
			} else if (lhs.getStarts_at() != null && rhs.getStarts_at() == null) {
				Log.w(TAG, "rhs start date is null");
				comparison = -1;
			} else {
				// The parsed Date values are loaded into calendars and compared by the instant
				// they hold.
				Calendar lhCalendar = Calendar.getInstance(
						TournamentApp.getTimeZone(), Consts.LOCALE);
				Calendar rhCalendar = Calendar.getInstance(
						TournamentApp.getTimeZone(), Consts.LOCALE);

				try {
					lhCalendar.setTime(sdf.parse(lhs
							.getStarts_at()));
					rhCalendar.setTime(sdf.parse(rhs
							.getStarts_at()));
					comparison = lhCalendar.compareTo(rhCalendar);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return comparison;
		}
	};

	/**
	 * getResult sorts this list in place, so the other methods see it in whatever order the last
	 * sort left it.
	 */
	List<Game> result;

	/**
	 * Tags a search hit with the kind of id it holds; the codes are 1 for team, 2 for flight and 3
	 * for field.
	 */
	public enum FilterType {
		TEAM(1), FLIGHT(2), FIELD(3);
		private int code;

		FilterType(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	};

	public TournamentSchedule(List<Game> result) {
		this.result = result;
	}

	/**
	 * Sorts the stored list itself whenever it holds two or more games and returns that same list,
	 * not a copy.
	 */
	public List<Game> getResult() {
		if (result.size() > 1) {
			Log.d(TAG, "game size = " + result.size());
			Collections.sort(result, sGameComparator);
		}
		return result;
	}

	public void setResult(List<Game> result) {
		this.result = result;
	}

	/**
	 * Gathers every team of every game, so a team that plays three games appears three times.
	 */
	public List<Team> getTeams() {
		List<Team> allTeams = new ArrayList<Team>();
		for (Game game : this.result) {
			allTeams.addAll(game.getTeams());
		}
		return allTeams;
	}

	/**
	 * Builds one Flight per game, repeats included; a name may be null, and the search methods
	 * skip those flights.
	 */
	public List<Flight> getFlights() {
		List<Flight> allFlights = new ArrayList<Flight>();
		for (Game game : this.result) {
			allFlights.add(new Flight(game.getFlight_name(), game.getFlight_id()));
		}
		return allFlights;
	}

	/**
	 * Games without a subvenue id are skipped, and the id is turned into text for the Field.
	 */
	public List<Field> getFields() {
		List<Field> allFields = new ArrayList<Field>();
		for (Game game : this.result) {
			if (game.getSubvenue_id() != null)
				allFields.add(new Field(game.getSubvenue_name(), String
						.valueOf(game.getSubvenue_id())));
		}
		return allFields;
	}

	/**
	 * Substring match, ignoring case under Consts.LOCALE: an empty constraint matches every team,
	 * and a team listed in several games is returned that many times.
	 */
	public List<Team> filterSearchTeamsOnly(String constraint) {
		List<Team> searchResults = new ArrayList<Team>();
		for (Team team : getTeams()) {
			if (team.getName().toLowerCase(Consts.LOCALE)
					.contains(constraint.toLowerCase(Consts.LOCALE))) {
				searchResults.add(team);
			}
		}
		return searchResults;
	}

	/**
	 * Teams are added before flights and neither is deduplicated; a null constraint throws as soon
	 * as there is a team or a named flight to test.
	 */
	public List<FilterResult> filterSearchTeamsAndFlights(String constraint) {
		List<FilterResult> searchResults = new ArrayList<FilterResult>();
		for (Team team : getTeams()) {
			if (team.getName().toLowerCase(Consts.LOCALE)
					.contains(constraint.toLowerCase(Consts.LOCALE))) {
				searchResults.add(new FilterResult(team.getName(), team
						.getTeam_id(), FilterType.TEAM));
			}
		}

		for (Flight flight : getFlights()) {
			if (flight.getName() != null && flight.getName().toLowerCase(Consts.LOCALE)
					.contains(constraint.toLowerCase(Consts.LOCALE))) {
				searchResults.add(new FilterResult(flight.getName(), flight
						.getId(), FilterType.FLIGHT));
			}
		}

		return searchResults;
	}

	public Set<FilterResult> filterSearchTeamsAndFlightsAndFields(
			String constraint) {
		// LinkedHashSet keeps insertion order and, through FilterResult.equals, drops any later
		// entry whose name equals one already added: a team and a flight both named Blue yield
		// only the team entry.
		Set<FilterResult> searchResults = new LinkedHashSet<FilterResult>();
		for (Team team : getTeams()) {
			if (team.getName().toLowerCase(Consts.LOCALE)
					.contains(constraint.toLowerCase(Consts.LOCALE))) {
				searchResults.add(new FilterResult(team.getName(), team
						.getTeam_id(), FilterType.TEAM));
			}
		}

		for (Flight flight : getFlights()) {
			if (flight.getName() != null && flight.getName().toLowerCase(Consts.LOCALE)
					.contains(constraint.toLowerCase(Consts.LOCALE))) {
				searchResults.add(new FilterResult(flight.getName(), flight
						.getId(), FilterType.FLIGHT));
			}
		}

		for (Field field : getFields()) {
			// Unlike the team and flight loops, an empty constraint matches no field here, while
			// it matches every team and every named flight.
			if (!TextUtils.isEmpty(field.getSubvenue_name())
					&& !TextUtils.isEmpty(constraint)
					&& field.getSubvenue_name()
							.toLowerCase(Consts.LOCALE)
							.contains(constraint.toLowerCase(Consts.LOCALE))) {
				searchResults
						.add(new FilterResult(field.getSubvenue_name(), String
								.valueOf(field.getSubvenue_id()),
								FilterType.FIELD));
			}
		}
		return searchResults;
	}

	public List<Game> filterGamesByTeamId(String teamId) {
		List<Game> filteredGames;

		// A null teamId returns an empty list without scanning.
		if (teamId == null) {
			filteredGames = new ArrayList<Game>();
		} else {
			filteredGames = new ArrayList<Game>();
			final int size = this.result.size();
			for (int i = 0; i < size; i++) {
				Game game = this.result.get(i);
				List<Team> teams = game.getTeams();

				// A game is added once for each of its teams whose id equals teamId; the matches
				// are then sorted by start time.
				for (Team team : teams) {
					if (team.getTeam_id() != null
							&& team.getTeam_id().equals(teamId)) {
						filteredGames.add(game);
					}
				}
			}
			Collections.sort(filteredGames, sGameComparator);
		}
		return filteredGames;
	}

	public List<Game> filterGamesByFlightId(String flightId) {
		List<Game> filteredGames;

		if (flightId == null) {
			filteredGames = new ArrayList<Game>();
		} else {
			filteredGames = new ArrayList<Game>();
			final int size = this.result.size();
			for (int i = 0; i < size; i++) {
				Game game = this.result.get(i);

				if (game.getFlight_id() != null
						&& game.getFlight_id().equals(flightId)) {
					filteredGames.add(game);
				}
			}
			Collections.sort(filteredGames, sGameComparator);
		}
		return filteredGames;
	}

	public List<Game> filterGamesByFieldId(String fieldId) {
		List<Game> filteredGames;

		if (fieldId == null) {
			filteredGames = new ArrayList<Game>();
		} else {
			filteredGames = new ArrayList<Game>();
			final int size = this.result.size();
			for (int i = 0; i < size; i++) {
				Game game = this.result.get(i);

				if (game.getSubvenue_id() != null
						&& game.getSubvenue_id().equals(Integer.valueOf(fieldId))) {
					filteredGames.add(game);
				}
			}
			Collections.sort(filteredGames, sGameComparator);
		}
		return filteredGames;
	}

	public static class Flight {
		String name;
		String id;

		public Flight(String name, String id) {
			this.name = name;
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	public static class Field {
		String subvenue_name;
		String subvenue_id;

		public Field(String subvenue_name, String subvenue_id) {
			this.subvenue_name = subvenue_name;
			this.subvenue_id = subvenue_id;
		}

		public String getSubvenue_name() {
			return subvenue_name;
		}

		public void setSubvenue_name(String subvenue_name) {
			this.subvenue_name = subvenue_name;
		}

		public String getSubvenue_id() {
			return subvenue_id;
		}

		public void setSubvenue_id(String subvenue_id) {
			this.subvenue_id = subvenue_id;
		}
	}

	/**
	 * Search hit carrying the display name, the id to pass to the matching filterGamesBy method,
	 * and its FilterType.
	 */
	public static class FilterResult {
		public String name;
		public String id;
		public FilterType type;

		public FilterResult(String name, String id, FilterType type) {
			this.name = name;
			this.id = id;
			this.type = type;
		}

		@Override
		public boolean equals(Object o) {
			// Equality looks only at name and ignores id and type; the cast assumes o is a
			// FilterResult.
			FilterResult obj = (FilterResult) o;
			return this.name.equals(obj.name);
		}

		@Override
		public int hashCode() {
			// The hash is the first character's code, so equal names always hash alike; the name
			// must be non-empty.
			return Integer.valueOf(this.name.charAt(0));
		}
	}

	@Override
	public String toString() {
		return "TournamentSchedule [result=" + result + "]";
	}
}
