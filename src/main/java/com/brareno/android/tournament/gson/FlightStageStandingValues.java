/*
 * Holds the numeric counters for one standings row, such as w, l, t, otl, fpp, st_pts, extra, pf,
 * pa, pd and games, all plain ints with no checks and no derived values. Using primitives means
 * each counter reads as zero when never set, and nothing here relates one counter to another.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

public class FlightStageStandingValues implements Serializable{
	private static final long serialVersionUID = 3628955998583545280L;

	private int w;
	
	private int l;
	
	private int t;
	
	private int otl;
	
	private int fpp;
	
	private int st_pts;
	
	private int extra;
	
	private int pf;
	
	private int pa;
	
	private int pd;
	
	private int games;

	/**
	 * Every counter starts at zero.
	 */
	public FlightStageStandingValues() {
		
	}
	
	/**
	 * All eleven parameters are ints, so passing them in the wrong order still compiles and
	 * silently stores values in the wrong fields; the order is w, l, t, otl, fpp, st_pts, extra,
	 * pf, pa, pd, games.
	 */
	public FlightStageStandingValues(int w, int l, int t, int otl, int fpp, int st_pts, int extra, int pf, int pa, int pd, int games) {
		this.w = w;
		this.l = l;
		this.t = t;
		this.otl = otl;
		this.fpp = fpp;
		this.st_pts = st_pts;
		this.extra = extra;
		this.pf = pf;
		this.pa = pa;
		this.pd = pd;
		this.games = games;
	}
	
	public int getW() {
		return w;
	}
	
	public void setW(int w) {
		this.w = w;
	}
	
	public int getL() {
		return l;
	}

	public void setL(int l) {
		this.l = l;
	}
	
	public int getT() {
		return t;
	}
	
	public void setT(int t) {
		this.t = t;
	}
	
	public int getOtl() {
		return otl;
	}
	
	public void setOtl(int otl) {
		this.otl = otl;
	}
	
	public int getFpp() {
		return fpp;
	}
	
	public void setFpp(int fpp) {
		this.fpp = fpp;
	}
	
	public int getSt_pts() {
		return st_pts;
	}
	
	public void setSt_pts(int st_pts) {
		this.st_pts = st_pts;
	}
	
	public int getExtra() {
		return extra;
	}
	
	public void setExtra(int extra) {
		this.extra = extra;
	}
	
	public int getPf() {
		return pf;
	}

	public void setPf(int pf) {
		// Does not touch pd: with pa at 25, setPf(30) leaves pd at whatever it held before, not 5.
		this.pf = pf;
	}

	public int getPa() {
		return pa;
	}
	
	public void setPa(int pa) {
		this.pa = pa;
	}
	
	public int getPd() {
		return pd;
	}
	
	public void setPd(int pd) {
		this.pd = pd;
	}

	public int getGames() {
		return games;
	}

	public void setGames(int games) {
		// games is stored on its own and is not kept equal to w + l + t.
		this.games = games;
	}
}
