/*
 * Turns status keys from JSON into uppercase display text taken from two parallel string-array
 * resources, and answers simple status checks. initStatusStrings loads both arrays once into
 * static fields that every later call shares; getStatusIndex and isFinal read mGameStatusKeys
 * without loading it, so a getLocalizedStatus or initStatusStrings call must come first. For the
 * sport id SPORT_HOCKEY, a suffix for a shootout or overtime is appended from a second pair of
 * lazily loaded strings.
 */
package com.brareno.android.tournament.gson;

import android.content.Context;
import android.support.annotation.NonNull;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;

import java.util.Locale;

public class GameStatusMapper {

    private static final int SPORT_HOCKEY = 1;
    private static final String STATUS_KEY_SCHEDULED = "scheduled";
    private static final String STATUS_KEY_FINAL = "completed";
    /**
     * Parallel to mGameStatusKeys: entry i is the display text for key i; both stay null until
     * initStatusStrings runs.
     */
    private static String[] mGameStatus;
    private static String[] mGameStatusKeys;
    private static String mOvertime;
    private static String mShootOut;

    public static void initStatusStrings(Context context) {
        // Only one array is tested because both are always loaded together.
        if (mGameStatus == null) {
            mGameStatus = context.getResources().getStringArray(R.array.game_status);
            mGameStatusKeys = context.getResources().getStringArray(R.array.game_status_keys);
        }
    }

    private static void initExtraStrings(Context context) {
        if (mOvertime == null) {
            mOvertime = context.getString(R.string.overtime_abbrev);
        }

        if (mShootOut == null) {
            mShootOut = context.getString(R.string.shootout_abbrev);
        }
    }

    public static String getLocalizedStatus(String jsonStatus, Context context) {
        initStatusStrings(context);

        int index = 0;
        int i;

        for (i = 0; i < mGameStatusKeys.length; i++) {
            if (mGameStatusKeys[i].equals(jsonStatus)) {
                index = i;
                break;
            }
        }

        // i reaches the array length only when nothing matched, so an unknown or null status gives
        // an empty string; a match at index 2 gives mGameStatus[2] uppercased.
        return (i == mGameStatusKeys.length) ? "" : mGameStatus[index].toUpperCase(Locale.ENGLISH);
    }

    public static String getLocalizedStatus(String jsonStatus, Context context,
                                            boolean overtime, boolean shootout) {
        initStatusStrings(context);

        int index = 0;
        int i;

        for (i = 0; i < mGameStatusKeys.length; i++) {
            if (mGameStatusKeys[i].equals(jsonStatus)) {
                index = i;
                break;
            }
        }
        // The ternary binds looser than +, so the suffix is added only on a match.
        return (i == mGameStatusKeys.length) ? "" : mGameStatus[index].toUpperCase(Locale.ENGLISH)
                + getExtraStatus(context, overtime, shootout);
    }

    @NonNull
    private static String getExtraStatus(Context context, boolean overtime, boolean shootout) {
        if (isOvertimeShootoutEnabled()) {
            initExtraStrings(context);
            // Shootout takes priority over overtime when both flags are set.
            if (shootout) {
                return String.format(Locale.getDefault(), "/%s", mShootOut);
            } else if (overtime) {
                return String.format(Locale.getDefault(), "/%s", mOvertime);
            }
        }
        return "";
    }

    public static boolean isScheduled(String jsonStatus) {
        return STATUS_KEY_SCHEDULED.equals(jsonStatus);
    }

    public static boolean isOvertimeShootoutEnabled() {
        return TournamentApp.getCurrentlySelectedTournamentSport() == SPORT_HOCKEY;
    }

    /**
     * An unmatched key returns 0, the same result as a match on the first key.
     */
    public static int getStatusIndex(String statusKey) {
        int index = 0;

        for (int i = 0; i < mGameStatusKeys.length; i++) {
            if (mGameStatusKeys[i].equals(statusKey)) {
                index = i;
                break;
            }
        }

        return index;
    }

    public static boolean isFinal(int index) {
        // The range check makes a negative or too-large index return false instead of throwing.
        return index >= 0 && index < mGameStatusKeys.length && mGameStatusKeys[index].equals(STATUS_KEY_FINAL);
    }

}
