/*
 * Holds one game as it appears inside a bracket: number, ids, start and end time strings, status,
 * subvenue, bye and a TBD-time flag. Because game_number and tbd_time are primitives, they read as
 * 0 and false when absent, unlike the boxed fields in Game.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

public class BracketGame implements Serializable {
	private static final long serialVersionUID = 1579275314421870942L;

	private int game_number;

	private String id;

	private String home_team_id;

	private String starts_at;

	private String ends_at;

	private String status;
	
	/**
	 * Typed String here, while Game holds its subvenue_id as an Integer, so the two values cannot
	 * be compared directly.
	 */
	private String subvenue_id;

	/**
	 * Kept as a String rather than a boolean, so callers must read its text themselves.
	 */
	private String bye;
	
	/**
	 * Primitive, so a missing value cannot be told apart from an explicit false.
	 */
	private boolean tbd_time;
	
	public int getGame_number() {
		return game_number;
	}

	public void setGame_number(int game_number) {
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

	public String getSubvenue_id() {
		return subvenue_id;
	}

	public void setSubvenue_id(String subvenue_id) {
		this.subvenue_id = subvenue_id;
	}

	public String getBye() {
		return bye;
	}

	public void setBye(String bye) {
		this.bye = bye;
	}

	public boolean isTbd_time() {
		return tbd_time;
	}

	public void setTbd_time(boolean tbd_time) {
		this.tbd_time = tbd_time;
	}

}
