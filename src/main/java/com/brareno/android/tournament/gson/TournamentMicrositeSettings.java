/*
 * Holds four nullable Boolean flags (standings, schedule, brackets and auto_publish). The
 * constructor sets all four together, and each getter and setter pair reads or replaces one of
 * them. The class is Serializable so an instance can be written out whole.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * Settings from Tournament Microsite Settings
 * 
 */
public class TournamentMicrositeSettings implements Serializable {
	private static final long serialVersionUID = 5058184920513665502L;

	/**
	 * Boxed Boolean rather than boolean, so each flag can also be null when unset; callers must
	 * check before unboxing.
	 */
	private Boolean standings;
	private Boolean schedule;
	private Boolean brackets;
	private Boolean auto_publish;

	public TournamentMicrositeSettings(Boolean standings, Boolean schedule,
			Boolean brackets, Boolean auto_publish) {
		this.standings = standings;
		this.schedule = schedule;
		this.brackets = brackets;
		this.auto_publish = auto_publish;
	}

	public Boolean getStandings() {
		return standings;
	}

	public void setStandings(Boolean standings) {
		this.standings = standings;
	}

	public Boolean getSchedule() {
		return schedule;
	}

	public void setSchedule(Boolean schedule) {
		this.schedule = schedule;
	}

	public Boolean getBrackets() {
		return brackets;
	}

	public void setBrackets(Boolean brackets) {
		this.brackets = brackets;
	}

	public Boolean getAuto_publish() {
		return auto_publish;
	}

	public void setAuto_publish(Boolean auto_publish) {
		this.auto_publish = auto_publish;
	}

}
