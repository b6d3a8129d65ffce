package com.brareno.android.tournament.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Standings numbers for a team; pts is read from the "st_pts" key.
 */
public class TeamRecordValues implements Serializable {

    private static final long serialVersionUID = 8673574679570144044L;

    @SerializedName("st_pts")
    private Integer pts;

    private Integer l;

    private Integer w;

    private Integer t;

    private Integer extra;

    private Integer pf;

    private Integer pa;

    private Integer pd;

    private Integer games;

    public TeamRecordValues() {}

    public TeamRecordValues(Integer w, Integer l, Integer t, Integer st_pts, Integer extra, Integer pf, Integer pa, Integer pd, Integer games) {
        this.w = w;
        this.l = l;
        this.t = t;
        this.pts = st_pts;
        this.extra = extra;
        this.pf = pf;
        this.pa = pa;
        this.pd = pd;
        this.games = games;
    }


    /**
     * Order is points, W, L, T, extra, PF, PA, PD, games, and it must match the column headers.
     * Points and extra show "-" when null; for example pts=null, w=3 gives "-", "3", and so on.
     */
    public List<String> getValuesList() {
        List<String> valuesList = new ArrayList<String>();

        if(this.pts != null) {
            valuesList.add(this.pts.toString());
        } else {
            valuesList.add("-");
        }

        // These fields have no null check, so a missing value throws NullPointerException.
        valuesList.add(this.w.toString());
        valuesList.add(this.l.toString());
        valuesList.add(this.t.toString());

        if(this.extra != null) {
            valuesList.add(this.extra.toString());
        } else {
            valuesList.add("-");
        }

        valuesList.add(this.pf.toString());
        valuesList.add(this.pa.toString());
        valuesList.add(this.pd.toString());
        valuesList.add(this.games.toString());

        return valuesList;
    }

    /**
     * @return the w
     */
    public Integer getW() {
        return w;
    }

    /**
     * @param w the w to set
     */
    public void setW(Integer w) {
        this.w = w;
    }

    /**
     * @return the l
     */
    public Integer getL() {
        return l;
    }

    /**
     * @param l the l to set
     */
    public void setL(Integer l) {
        this.l = l;
    }

    /**
     * @return the t
     */
    public Integer getT() {
        return t;
    }

    /**
     * @param t the t to set
     */
    public void setT(Integer t) {
        this.t = t;
    }

    /**
     * @return the st_pts
     */
    public Integer getSt_pts() {
        return pts;
    }

    /**
     * @param st_pts the st_pts to set
     */
    public void setSt_pts(Integer st_pts) {
        this.pts = st_pts;
    }

    /**
     * @return the extra
     */
    public Integer getExtra() {
        return extra;
    }

    /**
     * @param extra the extra to set
     */
    public void setExtra(Integer extra) {
        this.extra = extra;
    }

    /**
     * @return the pf
     */
    public Integer getPf() {
        return pf;
    }

    /**
     * @param pf the pf to set
     */
    public void setPf(Integer pf) {
        this.pf = pf;
    }

    /**
     * @return the pa
     */
    public Integer getPa() {
        return pa;
    }

    /**
     * @param pa the pa to set
     */
    public void setPa(Integer pa) {
        this.pa = pa;
    }

    /**
     * @return the pd
     */
    public Integer getPd() {
        return pd;
    }

    /**
     * @param pd the pd to set
     */
    public void setPd(Integer pd) {
        this.pd = pd;
    }

    /**
     * @return the games
     */
    public Integer getGames() {
        return games;
    }

    /**
     * @param games the games to set
     */
    public void setGames(Integer games) {
        this.games = games;
    }

}
