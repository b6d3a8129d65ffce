package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * Request body for mobile products; underscore field names are serialized as the JSON keys, so
 * renaming them changes the payload.
 */
public class MobileProductsPayload implements Serializable{

    private static final long serialVersionUID = 7058886531003592822L;

    private Integer[] site_ids;

    private Integer[] league_ids;

    private Integer org_id;

    private String tournaments_start_date;

    private String tournaments_end_date;

    private MobileProductsSubscription subscription;

    /**
     * Arrays and the subscription are stored by reference without copying, so later changes by the
     * caller show up in the payload.
     */
    public MobileProductsPayload(Integer[] site_ids, Integer[] league_ids, Integer org_id,
                                 String tournaments_start_date, String tournaments_end_date,
                                 MobileProductsSubscription subscription) {
        this.site_ids = site_ids;
        this.league_ids = league_ids;
        this.org_id = org_id;
        this.tournaments_start_date = tournaments_start_date;
        this.tournaments_end_date = tournaments_end_date;
        this.subscription = subscription;
    }

    /**
     * @return the site_ids
     */
    public Integer[] getSite_ids() {
        return site_ids;
    }

    /**
     * @param site_ids the site_ids to set
     */
    public void setSite_ids(Integer[] site_ids) {
        this.site_ids = site_ids;
    }

    /**
     * @return the league_ids
     */
    public Integer[] getLeague_ids() {
        return league_ids;
    }

    /**
     * @param league_ids the league_ids to set
     */
    public void setLeague_ids(Integer[] league_ids) {
        this.league_ids = league_ids;
    }

    /**
     * @return the org_id
     */
    public Integer getOrg_id() {
        return org_id;
    }

    /**
     * @param org_id the org_id to set
     */
    public void setOrg_id(Integer org_id) {
        this.org_id = org_id;
    }

    /**
     * @return the tournaments_start_date
     */
    public String getTournaments_start_date() {
        return tournaments_start_date;
    }

    /**
     * @param tournaments_start_date the tournaments_start_date to set
     */
    public void setTournaments_start_date(String tournaments_start_date) {
        this.tournaments_start_date = tournaments_start_date;
    }

    /**
     * @return the tournaments_end_date
     */
    public String getTournaments_end_date() {
        return tournaments_end_date;
    }

    /**
     * @param tournaments_end_date the tournaments_end_date to set
     */
    public void setTournaments_end_date(String tournaments_end_date) {
        this.tournaments_end_date = tournaments_end_date;
    }



    /**
     * @return the subscription
     */
    public MobileProductsSubscription getSubscription() {
        return subscription;
    }

    /**
     * @param subscription the subscription to set
     */
    public void setSubscription(MobileProductsSubscription subscription) {
        this.subscription = subscription;
    }
}
