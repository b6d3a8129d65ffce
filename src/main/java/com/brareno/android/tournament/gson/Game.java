/*
 * Holds a full game record: number, ids, times as strings, status, subvenue, scores, bye and TBD
 * flags, flight info, the teams list, and overtime and shootout flags. Fields use boxed types, so
 * a value missing from the input stays null instead of taking a default. Only the shootout and
 * overtime getters turn null into false; every other getter returns the stored value unchanged.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.List;

public class Game implements Serializable {

	private static final long serialVersionUID = -404532405962146481L;

	/**
	 * Boxed Integer and Boolean fields can hold null, and unboxing their getters into primitives
	 * then throws NullPointerException.
	 */
	private Integer game_number; 

	private String id;

	private String home_team_id; 

	private String starts_at;

	private String ends_at;

	private String status; 
	
	/**
	 * An Integer here, while BracketGame keeps subvenue_id as a String.
	 */
	private Integer subvenue_id; 
	
	private String subvenue_name; 

	private Scores scores; 

	private Boolean bye; 
	
	private Boolean tbd_time; 

	/**
	 * Stored separately from id; nothing here keeps the two consistent or related.
	 */
	private String game_id;

	private String flight_id;

	private String flight_name;

	private List<Team> teams;

	private Boolean shootout;

	private Boolean overtime;

	/**
	 * Takes fifteen values but not shootout or overtime, so those stay null after construction and
	 * read as false until a setter is called.
	 */
	public Game(Integer game_number, String id, String home_team_id,
			String starts_at, String ends_at, String status,
			Integer subvenue_id, String subvenue_name, Scores scores,
			Boolean bye, Boolean tbd_time, String game_id, String flight_id,
			String flight_name, List<Team> teams) {
		super();
		this.game_number = game_number;
		this.id = id;
		this.home_team_id = home_team_id;
		this.starts_at = starts_at;
		this.ends_at = ends_at;
		this.status = status;
		this.subvenue_id = subvenue_id;
		this.subvenue_name = subvenue_name;
		this.scores = scores;
		this.bye = bye;
		this.tbd_time = tbd_time;
		this.game_id = game_id;
		this.flight_id = flight_id;
		this.flight_name = flight_name;
		this.teams = teams;
	}

	public Integer getGame_number() {
		return game_number;
	}

	public void setGame_number(Integer game_number) {
		this.game_number = game_number;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHome_team_id() {
		return home_team_id;
	}

	public void setHome_team_id(String home_team_id) {
		this.home_team_id = home_team_id;
	}

	public String getStarts_at() {
		return starts_at;
	}

	public void setStarts_at(String starts_at) {
		this.starts_at = starts_at;
	}

	public String getEnds_at() {
		return ends_at;
	}

	public void setEnds_at(String ends_at) {
		this.ends_at = ends_at;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getSubvenue_id() {
		return subvenue_id;
	}

	public void setSubvenue_id(Integer subvenue_id) {
		this.subvenue_id = subvenue_id;
	}

	public String getSubvenue_name() {
		return subvenue_name;
	}

	public void setSubvenue_name(String subvenue_name) {
		this.subvenue_name = subvenue_name;
	}

	public Scores getScores() {
		return scores;
	}

	public void setScores(Scores scores) {
		this.scores = scores;
	}

	public Boolean getBye() {
		return bye;
	}

	public void setBye(Boolean bye) {
		this.bye = bye;
	}

	public Boolean getTbd_time() {
		return tbd_time;
	}

	public void setTbd_time(Boolean tbd_time) {
		this.tbd_time = tbd_time;
	}

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public String getFlight_id() {
		return flight_id;
	}

	public void setFlight_id(String flight_id) {
		this.flight_id = flight_id;
	}

	public String getFlight_name() {
		return flight_name;
	}

	public void setFlight_name(String flight_name) {
		this.flight_name = flight_name;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this game.
	 */
	public List<Team> getTeams() {
		return teams;
	}

	public void setTeams(List<Team> teams) {
		this.teams = teams;
	}

	public boolean getShootout() {
		// Null means the flag was never set and is reported as false; for example, a game whose
		// input had no shootout value returns false here.
		return shootout == null ? false : shootout;
	}

	public void setShootout(Boolean shootout) {
		this.shootout = shootout;
	}

	public boolean getOvertime() {
		// Same null-to-false rule as getShootout.
		return overtime == null ? false : overtime;
	}

	public void setOvertime(Boolean overtime) {
		this.overtime = overtime;
	}

	@Override
	public String toString() {
		// Prints only some fields and leaves out game_number, status, ends_at, subvenue_name, bye,
		// tbd_time, shootout and overtime; teams and scores use their own toString, and null
		// values print as "null".
		return "Game [id=" + id + ", game_id=" + game_id + ", flight_id="
				+ flight_id + ", flight_name=" + flight_name + ", teams="
				+ teams + ", scores=" + scores + ", starts_at=" + starts_at
				+ ", subvenue_id=" + subvenue_id + ", home_team_id="
				+ home_team_id + "]";
	}
}
