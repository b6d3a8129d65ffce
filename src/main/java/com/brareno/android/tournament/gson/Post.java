package com.brareno.android.tournament.gson;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.utils.DateUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A post of the tournament's posts list; same fields as the stream's post entries.
 */
public class Post implements Serializable {

    private static final long serialVersionUID = 610734744273849274L;

    private int id;

    @SerializedName("user_name")
    private String userName;

    private String content;

    private String timestamp;

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    /**
     * Parses the timestamp with Consts.GENERAL_TIME_FORMAT_STRING and returns the elapsed time.
     */
    public String getParsedTime(Context context) throws ParseException {
        final SimpleDateFormat sdf = new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE);
        final Calendar itemTimeCalendar = Calendar.getInstance();
        itemTimeCalendar.setTime(sdf.parse(timestamp));
        return DateUtils.getTimeElapsedString(context, itemTimeCalendar.getTimeInMillis());
    }
}
