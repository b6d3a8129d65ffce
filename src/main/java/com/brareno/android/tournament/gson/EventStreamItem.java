package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.Consts;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Stream entry for an event; the description is HTML and the timestamp is the event's time.
 */
public class EventStreamItem extends BaseStreamItem {

    private static final long serialVersionUID = 2415413639316249604L;

    private String title;

    private String description;

    private String location;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    /**
     * The timestamp reformatted for display with Consts.FORMAT_MONTH_DATE_AT_TIME.
     */
    public String getParsedTimestamp() throws ParseException {
        // Parsing and formatting both use the default time zone. Unless the input pattern carries
        // a zone, the wall-clock time passes through unchanged.
        SimpleDateFormat in = new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE);
        SimpleDateFormat out = new SimpleDateFormat(Consts.FORMAT_MONTH_DATE_AT_TIME, Consts.LOCALE);
        return out.format(in.parse(timestamp));
    }
}
