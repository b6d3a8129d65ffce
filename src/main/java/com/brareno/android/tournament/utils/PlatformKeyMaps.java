/*
 * Builds four read-only lookup maps, each pairing one resource array of keys with a second
 * resource array of values by position. Each getter returns its cached map if there is one.
 * Otherwise it reads both arrays from the context's resources, fills a HashMap, wraps it
 * unmodifiable and caches it in a static field. The cache lasts for the whole process, so the
 * resources seen on the first call decide each map until the process ends.
 */
package com.brareno.android.tournament.utils;

import android.content.Context;

import com.brareno.android.tournament.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helper for various maps for translations between Platform and actual API key
 */
public final class PlatformKeyMaps {
    private static final Locale LOCALE = Locale.getDefault();

    /**
     * Each field stays null until its getter first runs and is never reset, so a later locale or
     * configuration change does not rebuild the map.
     */
    private static Map<String, String> sGameStatus;
    private static Map<String, String> sBracketRoundLabels;
    private static Map<String, String> sBracketLabels;
    private static Map<String, String> sStandingsHeaders;

    private PlatformKeyMaps()
    {
    }


    public static Map<String, String> getGameStatus(Context context) {
        if (sGameStatus != null) {
            return sGameStatus;
        } else {
            Map<String, String> keyMap = new HashMap<String, String>();

            String[] platformKeys = context.getResources().getStringArray(R.array.game_status_keys);
            String[] apiKeys = context.getResources().getStringArray(R.array.game_status);

            // Pairs by index: keys {"a","b"} with values {"x","y"} give a→x and b→y. A values
            // array shorter than the keys array throws ArrayIndexOutOfBoundsException, extra
            // values are ignored, and a repeated key keeps the later value.
            for(int i = 0; i < platformKeys.length; i++)
                keyMap.put(platformKeys[i], apiKeys[i]);

            // Callers get a view that throws UnsupportedOperationException on put, so the shared
            // cached map cannot be changed through it.
            sGameStatus = Collections.unmodifiableMap(keyMap);
            return sGameStatus;
        }
    }

    public static Map<String, String> getBracketRoundLabels(Context context) {
        if(sBracketRoundLabels != null) {
            return sBracketRoundLabels;
        } else {
            Map<String, String> keyMap = new HashMap<String, String>();

            String[] platformKeys = context.getResources().getStringArray(R.array.bracket_round_labels_keys);
            String[] apiKeys = context.getResources().getStringArray(R.array.bracket_round_labels);

            for (int i = 0; i < platformKeys.length; i++)
                keyMap.put(platformKeys[i], apiKeys[i]);

            sBracketRoundLabels = Collections.unmodifiableMap(keyMap);
            return sBracketRoundLabels;
        }
    }

    public static Map<String, String> getBracketLabels(Context context) {
        if(sBracketLabels != null) {
            return sBracketLabels;
        } else {
            Map<String, String> keyMap = new HashMap<String, String>();

            String[] platformKeys = context.getResources().getStringArray(R.array.bracket_label_keys);
            String[] apiKeys = context.getResources().getStringArray(R.array.bracket_label);

            for (int i = 0; i < platformKeys.length; i++)
                keyMap.put(platformKeys[i], apiKeys[i]);

            sBracketLabels = Collections.unmodifiableMap(keyMap);
            return sBracketLabels;
        }
    }

    public static Map<String, String> getStandingsHeaders(Context context) {
        if(sStandingsHeaders != null) {
            return sStandingsHeaders;
        } else {
            Map<String, String> keyMap = new HashMap<String, String>();

            String[] platformKeys = context.getResources().getStringArray(R.array.pool_play_header_keys);
            String[] apiKeys = context.getResources().getStringArray(R.array.pool_play_header);

            for (int i = 0; i < platformKeys.length; i++)
                keyMap.put(platformKeys[i], apiKeys[i]);

            sStandingsHeaders = Collections.unmodifiableMap(keyMap);
            return sStandingsHeaders;
        }
    }
}
