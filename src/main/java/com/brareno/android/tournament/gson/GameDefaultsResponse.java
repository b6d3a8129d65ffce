/*
 * Response whose result holds default settings for one game type: the interval name, overtime
 * length, whether a shootout is enabled, and a list of interval times.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

import java.util.List;

public class GameDefaultsResponse implements Response {

    public static class GameDefault {
        public String game_type;
        public String interval_name;
        public int overtime_length;
        public boolean shootout_enabled;

        /**
         * A list of boxed Integers that stays null when absent, so callers must check for null
         * before iterating.
         */
        public List<Integer> time_intervals;
    }

    public GameDefault result;
}
