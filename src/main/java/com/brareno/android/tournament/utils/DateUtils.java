/*
 * Turns a past timestamp in milliseconds into a localized plural "ago" string: minutes under one
 * hour, hours under one day, whole days beyond that.
 */
package com.brareno.android.tournament.utils;

import android.content.Context;

import com.brareno.android.tournament.R;

public class DateUtils {

	public static String getTimeElapsedString(Context context,long timePostMillis) {

        //Calculate time elapsed since the given timestamp and convert it to a string
        DeltaT deltaT = new DeltaT(timePostMillis);
        String timeElapsed;
        // Integer division truncates, so 5,400,000 ms (90 minutes) counts as 1 hour, and 47 hours
        // later become 1 day.
        long timeAgoInHours = deltaT.dt()/(1000*60*60);

        if (timeAgoInHours<1){
            long timeAgoInMinutes = deltaT.dt()/(1000*60);
            timeElapsed = context.getResources().getQuantityString(R.plurals.min_ago, (short) timeAgoInMinutes, (short) timeAgoInMinutes);
        } else if (timeAgoInHours>=1 && timeAgoInHours<24) {
            timeElapsed = context.getResources().getQuantityString(R.plurals.hour_ago, (short) timeAgoInHours, (short) timeAgoInHours);
        } else {
            long timeAgoInDays = timeAgoInHours/(24);
            timeElapsed = context.getResources().getQuantityString(R.plurals.day_ago, (int) timeAgoInDays, (int) timeAgoInDays);
        }
        return timeElapsed;
    }

}
