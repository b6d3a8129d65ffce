package com.brareno.android.tournament.gson;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.utils.DateUtils;
import com.brareno.android.tournament.webservices.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Fields shared by every stream entry; the class name tells which kind of entry it is (one of the
 * Consts.STREAM_TYPE_* values), and StreamDeserializer picks the subclass by it.
 */
public class BaseStreamItem implements Response {

    private static final long serialVersionUID = -5594689479908465511L;

    private int id;

    /**
     * Matched against the Consts.STREAM_TYPE_* values; any other value leaves the entry a plain
     * BaseStreamItem.
     */
    @SerializedName("class_name")
    private String className;

    @SerializedName("user_name")
    private String userName;

    /**
     * Protected so subclasses can reformat it; it must match Consts.GENERAL_TIME_FORMAT_STRING.
     */
    protected String timestamp;

    public int getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Parses the timestamp with Consts.GENERAL_TIME_FORMAT_STRING and returns the elapsed time.
     */
    public String getParsedTime(Context context) throws ParseException {
        // A new format is made on each call because SimpleDateFormat is not thread-safe.
        final SimpleDateFormat sdf = new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE);
        final Calendar itemTimeCalendar = Calendar.getInstance();
        // A null timestamp throws NullPointerException. Parsing uses the device's default time
        // zone, since none is set on the format.
        itemTimeCalendar.setTime(sdf.parse(timestamp));
        return DateUtils.getTimeElapsedString(context, itemTimeCalendar.getTimeInMillis());
    }
}
