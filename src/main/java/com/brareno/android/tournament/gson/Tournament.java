/*
 * Tournament record with a getter per field; only micrositeSettings also has a setter, so settings
 * can be attached or replaced after the record is loaded.
 */
package com.brareno.android.tournament.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Tournament as listed by the tournaments call; dates are kept as "yyyy-MM-dd" strings.
 */
public class Tournament implements Serializable {

    private static final long serialVersionUID = 7595637956142329178L;

    private String id;

    private String name;

    private String start_date;

    private String end_date;

    private String timezone;

    /**
     * Boxed, so a missing sport stays null rather than 0, and unboxing it without a check would
     * throw.
     */
    private Integer sport_id;

    /**
     * The annotation maps the snake-case JSON key onto this camel-case field; the other fields
     * take their JSON key names as they are.
     */
    @SerializedName("microsite_settings")
    private TournamentMicrositeSettings micrositeSettings;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getTimezone() {
        return timezone;
    }

    public Integer getSport_id() {
        return sport_id;
    }

    public TournamentMicrositeSettings getMicrositeSettings() {
        return micrositeSettings;
    }

    public void setMicrositeSettings(TournamentMicrositeSettings micrositeSettings) {
        this.micrositeSettings = micrositeSettings;
    }
}
