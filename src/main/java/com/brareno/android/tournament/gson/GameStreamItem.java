/*
 * Gson-mapped game entry of a stream, adding flight, start and update times, sub-venue, status,
 * teams and scores to BaseStreamItem. getParsedTime turns the inherited timestamp into
 * relative-time text through DateUtils.
 */
package com.brareno.android.tournament.gson;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GameStreamItem extends BaseStreamItem {

    private static final long serialVersionUID = -3624662889315166155L;

    @SerializedName("flight_name")

    private String flightName;

    @SerializedName("starts_at")
    private String startsAt;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("subvenue_name")
    private String subvenueName;

    private String status;

    private Team[] teams;

    private Scores scores;

    public String getFlightName() {
        return flightName;
    }

    public void setFlightName(String flightName) {
        this.flightName = flightName;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    public Team[] getTeams() {
        return teams;
    }

    public void setTeams(Team[] teams) {
        this.teams = teams;
    }

    public String getSubvenueName() {
        return subvenueName;
    }

    public void setSubvenueName(String subvenueName) {
        this.subvenueName = subvenueName;
    }

    /**
     * Throws ParseException when timestamp doesn't match GENERAL_TIME_FORMAT_STRING.
     */
    @Override
    public String getParsedTime(Context context) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE);
        dateFormat.setTimeZone(TournamentApp.getTimeZone());
        Calendar itemTimeCalendar = Calendar.getInstance();
        itemTimeCalendar.setTimeZone(TournamentApp.getTimeZone());
        // Parses timestamp in the tournament zone, then adds that zone's current offset. With a
        // -5h offset, 12:00 local parses to 17:00 UTC and becomes 12:00 UTC. The offset is the one
        // in effect now, not at the timestamp's date.
        itemTimeCalendar.setTimeInMillis(dateFormat.parse(timestamp).getTime()
                + TournamentApp.getTimeZone()
                .getOffset(System.currentTimeMillis()));
        return DateUtils.getTimeElapsedString(context, itemTimeCalendar.getTimeInMillis());
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Scores getScores() {
        return scores;
    }

    public void setScores(Scores scores) {
        this.scores = scores;
    }
}
