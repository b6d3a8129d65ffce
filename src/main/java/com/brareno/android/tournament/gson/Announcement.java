/*
 * Models an announcement with its id, title, content and three timestamp strings, which Gson fills
 * from the snake_case JSON keys named in SerializedName. The timestamps stay as strings and are
 * parsed only on demand: updatedAt becomes an elapsed-time label, publishedAt decides whether the
 * item counts as published, and the nested comparator parses createdAt or publishedAt to sort
 * items with the newest first.
 */
package com.brareno.android.tournament.gson;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.utils.DateUtils;
import com.brareno.android.tournament.webservices.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Announcement implements Response {

    private static final long serialVersionUID = -3862742857812767958L;

    private String id;

    private String content;

    private String title;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("published_at")
    private String publishedAt;

    public Announcement() {
    }

    public Announcement(
            String id,
            String content,
            String title,
            String updatedAt,
            String createdAt,
            String publishedAt
    ) {
        this.id = id;
        this.content = content;
        this.title = title;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.publishedAt = publishedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Parses updatedAt with the shared date pattern and locale, then hands the epoch milliseconds
     * to DateUtils to build the label; a string that does not match the pattern throws
     * ParseException to the caller.
     */
    public String getParsedTime(Context context) throws ParseException {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state and
        // must not be shared across threads.
        final SimpleDateFormat sdf = new SimpleDateFormat(Consts.DATE_FORMAT, Consts.LOCALE);
        final Calendar itemTimeCalendar = Calendar.getInstance();
        itemTimeCalendar.setTime(sdf.parse(updatedAt));
        return DateUtils.getTimeElapsedString(context, itemTimeCalendar.getTimeInMillis());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public boolean isPublished() {
        // TextUtils.isEmpty treats both null and "" as empty, so either one means not published.
        return !TextUtils.isEmpty(publishedAt);
    }

    /**
     * Orders announcements with the newest first; the write-permission flag chosen at construction
     * fixes which timestamp is compared for the comparator's whole life.
     */
    public static class AnnouncementComparator implements Comparator<Announcement> {

        /**
         * Joda pattern for ISO-style timestamps whose zone offset carries a colon, as ZZ expects;
         * a string in any other shape makes parseDateTime throw IllegalArgumentException.
         */
        final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZZ");

        private final boolean mHasWritePerm;

        public AnnouncementComparator(boolean hasWritePerm) {
            this.mHasWritePerm = hasWritePerm;
        }

        @Override
        public int compare(Announcement lhs, Announcement rhs) {
            // With write permission, items are ordered by createdAt; without it, by publishedAt,
            // so every item sorted in that mode needs a parseable published time.
            if (mHasWritePerm) {
                final DateTime dtLhs = DATE_TIME_FORMATTER.parseDateTime(lhs.getCreatedAt());
                final DateTime dtRhs = DATE_TIME_FORMATTER.parseDateTime(rhs.getCreatedAt());
                // Returns 1 when lhs is earlier, which puts it after rhs: for lhs at 10:00 and rhs
                // at 11:00 the result is 1 and rhs sorts first; equal instants return 0.
                return dtLhs.isBefore(dtRhs) ? 1 : dtLhs.isAfter(dtRhs) ? -1 : 0;
            } else {
                final DateTime dtLhs = DATE_TIME_FORMATTER.parseDateTime(lhs.getPublishedAt());
                final DateTime dtRhs = DATE_TIME_FORMATTER.parseDateTime(rhs.getPublishedAt());
                return dtLhs.isBefore(dtRhs) ? 1 : dtLhs.isAfter(dtRhs) ? -1 : 0;

            }
        }
    }
}
