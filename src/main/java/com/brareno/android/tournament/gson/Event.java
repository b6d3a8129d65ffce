package com.brareno.android.tournament.gson;

import com.google.gson.annotations.SerializedName;
import com.brareno.android.tournament.Consts;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Event of the tournament's event page; times are parsed with Consts.DATE_FORMAT and the
 * description is HTML. An id of "-1" marks a separator row of the events list, holding only a
 * title.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 6928514735898826559L;

    private String id;

    private String title;

    private String description;

    private String location;

    @SerializedName("location_url")
    private String locationUrl;

    @SerializedName("start_date_time")
    private String startDateTime;

    @SerializedName("end_date_time")
    private String endDateTime;

    /**
     * Builds a separator row of the events list: id "-1" plus a title. Every other field stays
     * null.
     */
    public Event(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    /**
     * The start or end time; throws ParseException when it does not match Consts.DATE_FORMAT.
     */
    public Calendar getCalendar(boolean start) throws ParseException {
        // A separator has no start or end time, so calling this on one throws instead of returning
        // a date.
        SimpleDateFormat format = new SimpleDateFormat(Consts.DATE_FORMAT, Consts.LOCALE);
        Calendar calendar = Calendar.getInstance();
        // Parsed in the device's default time zone.
        calendar.setTime(format.parse(start ? startDateTime : endDateTime));
        return calendar;
    }

    /**
     * The start date, formatted with Consts.READABLE_DATE_FORMAT.
     */
    public String getFormattedDate() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(Consts.READABLE_DATE_FORMAT, Consts.LOCALE);
        // Always the start date; an event that spans days shows only its first day.
        return format.format(getCalendar(true).getTime());
    }

    /**
     * The start or end time, formatted with Consts.HOURS_MINUTES_DATE_FORMAT.
     */
    public String getFormattedTime(boolean start) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(Consts.HOURS_MINUTES_DATE_FORMAT, Consts.LOCALE);
        return format.format(getCalendar(start).getTime());
    }
}
