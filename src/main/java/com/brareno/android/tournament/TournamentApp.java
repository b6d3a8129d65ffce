/*
 * Holds process-wide app state in static fields and sets it up when the application starts.
 * onCreate stores the context, prepares the storage directory and the video file extension, builds
 * the shared Gson with custom deserializers, configures Api for the server variant and resets the
 * cached content. The tournament list, the selected tournament and the mobile products are cached
 * in memory and mirrored to TournamentPrefs, and their getters fall back to prefs when the memory
 * copy is null. The Gson, instance and menu content getters return null until onCreate has run.
 */
package com.brareno.android.tournament;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brareno.android.app.Whitelabel;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brareno.android.tournament.content.MainMenuContent;
import com.brareno.android.tournament.content.MyTeamsDetailContent;
import com.brareno.android.tournament.content.SettingsMenuContent;
import com.brareno.android.tournament.gson.BaseStreamItem;
import com.brareno.android.tournament.gson.CanWrite;
import com.brareno.android.tournament.gson.FlightStages;
import com.brareno.android.tournament.gson.MobileProductsPayload;
import com.brareno.android.tournament.gson.Scores;
import com.brareno.android.tournament.gson.SubVenue;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.gson.Tournaments;
import com.brareno.android.tournament.gson.deserializers.CanWriteDeserializer;
import com.brareno.android.tournament.gson.deserializers.FlightStagesDeserializer;
import com.brareno.android.tournament.gson.deserializers.ScoresDeserializer;
import com.brareno.android.tournament.gson.deserializers.StreamDeserializer;
import com.brareno.android.tournament.utils.BitmapUtility;
import com.brareno.android.tournament.webservices.Api;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class TournamentApp extends Application  {

    /**
     * Set in onCreate. Consts reads it during its static initialization, so it must be assigned
     * before Consts is first touched.
     */
    private static Context mContext;

    private static Gson sGson = null;

    public static Gson getGsonInstance() {
        return sGson;
    }

    private static MobileProductsPayload sMobileProducts;

    private static Tournaments sTournaments;
    private static Tournament sCurrentlySelectedTournament;

    private static MainMenuContent sMainMenuContent;

    private static SettingsMenuContent sSettingsMenuContent;

    private static MyTeamsDetailContent sMyTeamsContent;

    /**
     * Defaults to true and is reset to true on each onCreate.
     */
    private static Boolean sShouldDisplayBrackets = true;

    private static TournamentApp sInstance;

    /**
     * Derived in onCreate from the header drawable's brightness: BLACK on a bright header, WHITE
     * otherwise.
     */
    public static int sActionIconColor;

    public static boolean sIsHeaderImageBright;

    /**
     * Filled from Whitelabel by the static block below when this class loads. Consts then picks
     * either the staging pair or the production pair.
     */
    public static String USER_SERVICE_STAGING_CID;
    public static String USER_SERVICE_STAGING_CSEC;
    public static String USER_SERVICE_PRODUCTION_CID;
    public static String USER_SERVICE_PRODUCTION_CSEC;

    // Set whitelabel constants
    static {
		// Staging
		USER_SERVICE_STAGING_CID = Whitelabel.USER_SERVICE_STAGING_CID;
		USER_SERVICE_STAGING_CSEC = Whitelabel.USER_SERVICE_STAGING_CSEC;
		// Production
		USER_SERVICE_PRODUCTION_CID = Whitelabel.USER_SERVICE_PRODUCTION_CID;
		USER_SERVICE_PRODUCTION_CSEC = Whitelabel.USER_SERVICE_PRODUCTION_CSEC;
	}

    public static TournamentApp getInstance() {
        return sInstance;
    }

    @Nullable
    public static Tournaments getTournaments() {
        // private and never set back to null after onCreate assigns a new Tournaments, so after
        // startup this returns that object instead of reading prefs.
        if (sTournaments != null) {
            return sTournaments;
        } else {
            sTournaments = TournamentPrefs.getTournaments();
        }

        return sTournaments;
    }

    public static void setTournaments(Tournaments newTournaments) {
        // A null, result-less or empty list is ignored, so an empty response never replaces the
        // cached list in memory or in prefs.
        if (newTournaments != null && newTournaments.getResult() != null && newTournaments.getResult().size() != 0) {
            sTournaments = newTournaments;
            TournamentPrefs.setTournaments(newTournaments);
        }
    }

    @Nullable
    public static Tournament getCurrentlySelectedTournament() {
        Tournament currentTournament = null;

        // A cached selection wins. Otherwise the saved id is matched against the loaded list and
        // the match is cached. getTournaments() runs first so that sTournaments is loaded before
        // its fields are read directly. Returns null when no id is saved or nothing matches.
        if (sCurrentlySelectedTournament != null) {
            currentTournament = sCurrentlySelectedTournament;
        } else if (getTournaments() != null && sTournaments.getResult() != null && !sTournaments.getResult().isEmpty()) {
            String tourn_id = TournamentPrefs.getSelectedTourney();
            if (tourn_id != null) {
                for (Tournament item : sTournaments.getResult()) {
                    if (tourn_id.equals(item.getId())) {
                        sCurrentlySelectedTournament = item;
                        currentTournament = sCurrentlySelectedTournament;
                        break;
                    }
                }
            }
        }
        return currentTournament;
    }

    public static void setCurrentlySelectedTournament(Tournament newTournament) {
        sCurrentlySelectedTournament = newTournament;
        // newTournament must be non-null, since its id is read to persist the selection.
        TournamentPrefs.setSelectedTourney(newTournament.getId());
    }

    public static int getCurrentlySelectedTournamentSport() {
        // Reads the field directly, so a selection saved only in prefs is not loaded here and -1
        // is returned instead.
        if (sCurrentlySelectedTournament == null) {
            return -1;
        }
        return sCurrentlySelectedTournament.getSport_id();
    }

    @Nullable
    public static Tournament getNearestTournamentDate(Tournaments tournaments, Date currentDate) {
        Tournament currentTournament = null;

        if (tournaments == null || tournaments.numTournaments() == 0) {
            return null;
        }

        // Start dates are parsed as yyyy-MM-dd in the default time zone. parse() reads only the
        // leading text, so any trailing time part is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Consts.LOCALE);
        long minDiffInTime = -1;
        currentTournament = tournaments.getResult().get(0);
        long currentTime = currentDate.getTime();

        // Picks the smallest absolute gap, past or future. With one tournament starting 3 days
        // before currentDate and another starting 5 days after, the earlier one wins. On a tie the
        // test is strict, so the first in list order is kept, and -1 means no gap has been
        // recorded yet.
        for (int i = 0; i < tournaments.getResult().size(); i++) {
            Tournament temp = tournaments.getResult().get(i);
            try {
                Date sDate = sdf.parse(temp.getStart_date());
                long starttime = sDate.getTime();
                long diff = Math.abs(currentTime - starttime);
                if (minDiffInTime == -1 || diff < minDiffInTime) {
                    minDiffInTime = diff;
                    currentTournament = temp;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // A single unparseable start date abandons the search and returns the first
                // tournament.
                return tournaments.getResult().get(0);
            }
        }

        return currentTournament;
    }

    public static TimeZone getTimeZone() {
        TimeZone timeZone;
        Tournament t = getCurrentlySelectedTournament();
        if (t == null) {
            timeZone = TimeZone.getDefault();
        } else {
            String id = t.getTimezone();
            // A null or empty zone id falls back to the device default. TimeZone.getTimeZone
            // returns GMT for an id it does not recognize.
            timeZone = TextUtils.isEmpty(id) ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
        }
        return timeZone;
    }

    public static MainMenuContent getMainMenuContent() {
        return sMainMenuContent;
    }

    @Nullable
    public static MobileProductsPayload getMobileProductsPayload() {
        // onCreate clears this to null, so the first call after startup loads the payload from
        // prefs.
        if (sMobileProducts != null) {
            return sMobileProducts;
        } else {
            sMobileProducts = TournamentPrefs.getMobileProducts();
        }
        return sMobileProducts;
    }

    public static void setMobileProductsPayload(MobileProductsPayload newMobileProducts) {
        sMobileProducts = newMobileProducts;
        TournamentPrefs.setMobileProducts(newMobileProducts);
    }

    public static MyTeamsDetailContent getMyTeamsContent() {
        return sMyTeamsContent;
    }

    public static Boolean getShouldDisplayBrackets() {
        return sShouldDisplayBrackets;
    }

    public static void setShouldDisplayBrackets(Boolean shouldDisplayBrackets) {
        sShouldDisplayBrackets = shouldDisplayBrackets;
    }

    public static SettingsMenuContent getSettingsMenuContent() {
        return sSettingsMenuContent;
    }

    /**
     *
     * @return true if we have permission to write data (update and write) to the tournament
     */
    public static boolean hasWritePermissionCurrentTournament() {
        Tournament t = getCurrentlySelectedTournament();
        // The write flag is stored per tournament id in prefs. Returns false when no tournament is
        // selected.
        return t != null && TournamentPrefs.getTourneyWritePermission(mContext, t.getId());
    }

    // Used for storing subvenues temporarily for display
    private static ArrayList<SubVenue> sSubvenues;
    public static ArrayList<SubVenue> getSubVenues() {
        return sSubvenues;
    }
    public static void setSubVenues(ArrayList<SubVenue> subvenues) {
        sSubvenues = subvenues;
    }

    // Note: Useful app-level context; use with care.
    public static Context getContext(){
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first because Consts, first touched below for APP_DIR, builds its resources
        // from getContext().
        mContext = this;

        // Setup crashlytics
        boolean isDevelopment = getResources().getBoolean(R.bool.debug);
        // Crashlytics starts only when the debug resource flag is false.
        if (!isDevelopment) {
            Fabric.with(this, new Crashlytics());
        }

        File dir = new File(Consts.APP_DIR);
        if (!dir.exists()) {
            // mkdir creates only the last path level, and its result is not checked.
            dir.mkdir();
        }

        // SDK levels above GINGERBREAD_MR1 get .mp4 and older ones get .3gp. Because the path is
        // static, each onCreate appends one extension to it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            Consts.VIDEO_FILE_PATH = Consts.VIDEO_FILE_PATH.concat(".mp4");
        } else {
            Consts.VIDEO_FILE_PATH = Consts.VIDEO_FILE_PATH.concat(".3gp");
        }

        // Every caller of getGsonInstance shares this instance and its four custom deserializers.
        sGson = new GsonBuilder()
                .registerTypeAdapter(Scores.class, new ScoresDeserializer())
                .registerTypeAdapter(FlightStages.class, new FlightStagesDeserializer())
                .registerTypeAdapter(BaseStreamItem[].class, new StreamDeserializer())
                .registerTypeAdapter(CanWrite.class, new CanWriteDeserializer())
                .create();

        // Set is first run
        TournamentPrefs.setIsFirstRun(getApplicationContext(), true);

        Api api = Api.getInstance();
        // Uses the same SERVER_VARIANT resource that Consts compares with "prod".
        api.setContextAndServer(getApplicationContext(), getString(R.string.SERVER_VARIANT));

        sMobileProducts = null;
        // Resets the cached state. Products go back to null so they reload from prefs, while
        // tournaments start as an empty object.
        sTournaments = new Tournaments();
        sCurrentlySelectedTournament = null;
        sMainMenuContent = new MainMenuContent(mContext);
        sSettingsMenuContent = new SettingsMenuContent();
        sMyTeamsContent = new MyTeamsDetailContent(getApplicationContext());
        sShouldDisplayBrackets = true;
        sInstance = this;

        // Check whether the header image is light or dark in order to set the action icons color to suit the same
        sIsHeaderImageBright = BitmapUtility.isBright(this, R.drawable.header);
        sActionIconColor = sIsHeaderImageBright ? Color.BLACK : Color.WHITE;
    }
}
