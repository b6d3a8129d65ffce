package com.brareno.android.tournament;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.gson.MobileProductsPayload;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.Teams;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.gson.Tournaments;

import java.util.List;

/**
 * Static holder for the app's settings in one private preferences file. Every other method but
 * getIsFirstRun reads sPrefs or writes through sEditor, so setIsFirstRun must run first or they
 * throw a NullPointerException.
 */
public class TournamentPrefs {
	
	private static final String PREFS_MOBILE_PRODUCTS =  "MOBILE_PRODUCTS";
	private static final String PREFS_MY_TEAMS = "MY_TEAMS_";
	private static final String PREFS_FIRST_RUN = "FIRST_RUN";
	private static final String PREFS_NAME = "UsaCupPrefs";
	private static final String PREFS_STORED_GCM_TOKEN = "STORED_GCM_TOKEN";
	private static final String PREFS_STORED_TOURNAMENTS = "STORED_TOURNAMENTS";
    private static final String PREFS_SELECTED_TOURNAMENT = "SELECTED_TOURNAMENT";
    private static final String PREFS_PASSED_AGE_GATE = "PASSED_AGED_GATE";
	private static final String PREFS_HAS_REGISTERED_PUSH = "PREFS_HAS_REGISTERED_PUSH";
	private static final String PREFS_HAS_PUSH = "PREFS_HAS_PUSH";	
	
	private static final String TAG = TournamentPrefs.class.getSimpleName();
	
	private static SharedPreferences sPrefs;						
	private static SharedPreferences.Editor sEditor;
	private static String sPassword;

	/**
	 * Set whether or not the app is running for the first time.
	 * Also initializes the shared preferences and editor used by the other methods.
	 *
	 * @param context App context
	 * @param isFirstRun isFirstRun of the user's device
	 * @return true on success
	 */
	public static boolean setIsFirstRun(Context context, boolean isFirstRun) {		
		// The only place the preferences and the shared editor are created; calling this again
		// replaces both.
		sPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sEditor = sPrefs.edit();
		sEditor.putBoolean(PREFS_FIRST_RUN, isFirstRun);
		return sEditor.commit();		
	}
	
	/**
	 * Get whether or not the app is running for the first time
	 * 
	 * @param context App context
	 * @return true if the app is running for the first time
	 */
	public static boolean getIsFirstRun(Context context) {
		// Defaults to true, so a device where nothing was stored counts as a first run. Reads the
		// file itself, so it works before setIsFirstRun has run in this process.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREFS_FIRST_RUN, true);		
	}
	
	
	/**
	 * Set whether the user has registered for push notifications 
	 * 
	 * 
	 * @param context App context
	 * @param isPushRunOnce whether push notifications have been registered
	 * @return true on success
	 */
	public static boolean setHasPushRegistered(Context context, boolean isPushRunOnce){
		sEditor.putBoolean(PREFS_HAS_REGISTERED_PUSH, isPushRunOnce);
		return sEditor.commit();
	}
	
	/**
	 * Get whether the user has registered for push notifications
	 * 
	 * @param context App context
	 * @return true if push notifications have been registered
	 */
	public static boolean getHasPushRegistered(Context context){
		return sPrefs.getBoolean(PREFS_HAS_REGISTERED_PUSH, false);
	}
	
	
	/**
	 * Set whether the user wants to receive push notifications
	 * 
	 * 
	 * @param context App context
	 * @param isPushDesired isPushDesired push notifications
	 * @return true on success
	 */
	public static boolean setHasPushNotifications(Context context, String pushObjectId, boolean isPushDesired){
		// The flag is stored per push object, e.g. id "42" is kept under "PREFS_HAS_PUSH_42".
		sEditor.putBoolean(PREFS_HAS_PUSH + "_" + pushObjectId, isPushDesired);
		return sEditor.commit();
	}
	
	/**
	 * Get whether the user wants to receive push notifications
	 * 
	 * @param context App context
	 * @return the user's selected isPushDesired for the current device
	 */
	public static boolean getHasPushNotifications(Context context, String pushObjectId){
		// Defaults to true, so notifications are on for any object the user has not turned off.
		return sPrefs.getBoolean(PREFS_HAS_PUSH + "_" + pushObjectId, true);
	}
	
	
	/**
	 * Set Google Cloud Messaging to be used with push notifications
	 * 
	 * @param context App context
	 * @param gcmToken Google's unique value to identify a device
	 * @return true on success
	 */
	public static boolean setGcmToken(Context context, String gcmToken){
		sEditor.putString(PREFS_STORED_GCM_TOKEN, gcmToken);
		return sEditor.commit();
	}
	
	/**
	 * Get the GCM token to be used for push notifications
	 * 
	 * @param context App context
	 * @return the stored GCM token, or null if none is stored
	 */
	public static String getGcmToken(Context context){
		return sPrefs.getString(PREFS_STORED_GCM_TOKEN, null);
	}
	
	
	
	/**
	 * Set the tournaments
	 * @param tournaments The user's tournaments
	 * @return true on success
	 */
	public static boolean setTournaments(Tournaments tournaments) {
		
		String tournamentsToSave = null;
		boolean success = false;
		
		
		// A null payload or a null result list is not written, and the stored tournaments stay as
		// they were.
		if((tournaments != null) && (tournaments.getResult() != null)) {
			tournamentsToSave = TournamentApp.getGsonInstance().toJson(tournaments, Tournaments.class);
			sEditor.putString(PREFS_STORED_TOURNAMENTS, tournamentsToSave);
			success = sEditor.commit();
		}
		
		return success;
	}
	
	public static Tournaments getTournaments() {
		
		Tournaments gsonTournaments = null;
		
		String tournamentsString = sPrefs.getString(PREFS_STORED_TOURNAMENTS, null);
		if(tournamentsString != null) {
		    try {
		    	// Malformed JSON is logged and treated as if nothing were stored, so callers get
		    	// null.
		    	gsonTournaments = TournamentApp.getGsonInstance().fromJson(tournamentsString, Tournaments.class);
		    } catch (JsonSyntaxException e) {
		    	Log.e(TAG, "Can't get tournaments from shared prefs");			
		    }
		}		
		
		return gsonTournaments;
	}

	
	public static boolean setMobileProducts(MobileProductsPayload mobileProductsPayload) {
		String mobileProductsToSave = TournamentApp.getGsonInstance().toJson(mobileProductsPayload, MobileProductsPayload.class);
		sEditor.putString(PREFS_MOBILE_PRODUCTS, mobileProductsToSave);
		return sEditor.commit();
	}

	public static MobileProductsPayload getMobileProducts() {
		MobileProductsPayload mobileProductsPayload = null;
		String mobileProductString = sPrefs.getString(PREFS_MOBILE_PRODUCTS, null);
		if (mobileProductString != null) {
			// Unlike getTournaments, a JsonSyntaxException here is not caught and reaches the
			// caller.
			mobileProductsPayload = TournamentApp.getGsonInstance().fromJson(mobileProductString, MobileProductsPayload.class);
		}
		return mobileProductsPayload;
	}

	/**
	 * Matches by team id, not by object identity, in the saved teams of the selected tournament.
	 */
	public static boolean checkIfTeamIsInMyTeams(Activity activity, Team teamParam) {
		Teams myTeams = TournamentPrefs.getMyTeams(activity);
		
		// Assume we don't have this team
		boolean isHave = false;
		
		if (myTeams != null) {
			// Check for the team requested
			List<Team> teams = myTeams.getResult();
			for (Team team : teams) {
				if (team.getId().equals(teamParam.getId())) {
					isHave = true;
				}
			}
		}
		return isHave;
	}
	
	/**
	 * Returns the server teams minus any whose id is already saved, as a new Teams object. With no
	 * saved teams the server object itself is returned, not a copy.
	 */
	public static Teams getTeamsWithoutMyTeams(Activity activity, Teams teamsFromServer) {
		Teams emptyTeamsList = new Teams();
		Teams myTeams = TournamentPrefs.getMyTeams(activity);
		
		// Without saved teams the server teams are returned unchanged
		if (myTeams == null) {
			emptyTeamsList = teamsFromServer;
		} else if (teamsFromServer == null) {
			emptyTeamsList = null;
		} else {						
			// Keep only server teams that are not among the saved teams
			List<Team> teams = myTeams.getResult();
			List<Team> serverTeams = teamsFromServer.getResult();
			
			boolean addToList;
			// This is a nested scan, so the cost grows with server teams times saved teams.
			for (Team serverTeam : serverTeams) {
				addToList = true;
				
				for (Team teamToCheck : teams) {				
					if (serverTeam.getId().equals(teamToCheck.getId())) {
						addToList = false;
						break;
					}
				}				
				
				if (addToList) {
					emptyTeamsList.addTeam(serverTeam);
				}
			}			
		}
		return emptyTeamsList;
	}
	
	public static boolean addTeamToMyTeams(Activity activity, Team teamToAdd) {
		Teams myTeams = TournamentPrefs.getMyTeams(activity);
		
		if (myTeams == null) {
			myTeams = new Teams();
		}
				
		// No check for duplicates here, so adding a team twice stores it twice.
		myTeams.addTeam(teamToAdd);		
		
		String jsonTeams = TournamentApp.getGsonInstance().toJson(myTeams, Teams.class);
		// The list is stored per tournament under "MY_TEAMS_" plus the tournament id. This line
		// needs a selected tournament, while getMyTeams falls back to "0" when there is none.
		sEditor.putString(PREFS_MY_TEAMS + TournamentApp.getCurrentlySelectedTournament().getId(), jsonTeams);
		return sEditor.commit();		
	}
	
	public static boolean removeTeamFromMyTeams(Activity activity, int teamPosition) {
		Teams myTeams = TournamentPrefs.getMyTeams(activity);
		
		if (myTeams == null) {
			Log.e(TAG, "Unknown state inside shared prefs removeTeamFromMyTeams called with no teams list");
			return false;
		} else {
			// Takes a position in the stored list, not a team id.
			myTeams.removeTeam(teamPosition);		
			
			String jsonTeams = TournamentApp.getGsonInstance().toJson(myTeams, Teams.class);
			sEditor.putString(PREFS_MY_TEAMS + TournamentApp.getCurrentlySelectedTournament().getId(), jsonTeams);
			return sEditor.commit();		
		}		
	}
	
	public static Teams getMyTeams(Activity activity) {

		Teams myTeams = null;
    	
		Tournament currentTournament = TournamentApp.getCurrentlySelectedTournament();
		// With no selected tournament the key is "MY_TEAMS_0".
		String tournamentId = currentTournament == null ? "0" : currentTournament.getId();
		
    	String jsonTeams = sPrefs.getString(PREFS_MY_TEAMS + tournamentId, null);
    	
    	if (jsonTeams == null) {
			Log.e(TAG, "User doesn't have any saved teams");			
		} else {
			myTeams = TournamentApp.getGsonInstance().fromJson(jsonTeams, Teams.class);
		}
		
		return myTeams;
	}
	
	public static AuthenticationItem getAuthData(Context context) {
        AuthenticationItem ret = null;
        // The contains check means a missing key gives null without trying to parse anything.
        if (sPrefs.contains(Consts.AUTH_DATA_KEY)) {
            String jsonAuthData = sPrefs.getString(Consts.AUTH_DATA_KEY, null);
            ret = TournamentApp.getGsonInstance().fromJson(jsonAuthData, AuthenticationItem.class);
        }
        return ret;
    }

    public static void clearAuthData(Context context) {
        if (sPrefs.contains(Consts.AUTH_DATA_KEY)) {
            sEditor.remove(Consts.AUTH_DATA_KEY).commit();
        }
    }
    
    public static void saveAuthData(AuthenticationItem authData) {
        // The item is stored as JSON without the password, which stays in memory only, for
        // getEncodedUserData; tokens, not the password, keep the user signed in.
        sPassword = authData.getPassword();
        JsonObject json = TournamentApp.getGsonInstance().toJsonTree(authData, AuthenticationItem.class).getAsJsonObject();
        json.remove("password");
        sEditor.putString(Consts.AUTH_DATA_KEY, json.toString()).commit();
    }

    public static boolean isLoggedIn() {
        return sPrefs.contains(Consts.AUTH_DATA_KEY);
    }

    public static void saveSiteId(Context context, String siteId) {
        setKeyValue(context, Consts.SITE_ID_KEY, siteId);
    }

    public static void clearSiteId(Context context) {
        sEditor.remove(Consts.SITE_ID_KEY).commit();
    }

    public static void setAnnouncementToView(Context context, String announcementId) {
        setKeyValue(context, Consts.ANNOUNCEMENT_ID_KEY, announcementId);
    }

    public static String getAnnouncementToView(Context context) {
        return getStringByKey(context, Consts.ANNOUNCEMENT_ID_KEY);
    }

    public static void clearAnnouncementToView(Context context) {
        sEditor.remove(Consts.ANNOUNCEMENT_ID_KEY).commit();
    }

    private static String getStringByKey(Context context, String key) {
        return sPrefs.getString(key, null);
    }

    private static void setKeyValue(Context context, String key, String value) {
        sEditor.putString(key, value).commit();
    }


    /**
     * Get whether the user has passed age gate
     *
     * @param context App context
     * @return true if age gate has been passed in past
     */
    public static boolean getPassedAgeGate(Context context) {
        return sPrefs.getBoolean(PREFS_PASSED_AGE_GATE, false);
    }

    /**
     * Set whether the user has passed age gate
     *
     * @param context App context
     * @param isPassed has the user passed age gate
     */
    public static void setPassedAgeGate(Context context, boolean isPassed) {
        // apply writes in the background and reports nothing, unlike the commit based setters that
        // return a result.
        sEditor.putBoolean(PREFS_PASSED_AGE_GATE, isPassed).apply();
    }

    /**
     * Set write permission for given tournament
     *
     * @param context App context
     * @param tour_id id of tournament to store
     * @param write_perm has write permission
     */
    public static void setTourneyWritePermission(Context context, String tour_id, boolean write_perm) {
        // The tournament id itself is the key, with no prefix, so it shares the key space with the
        // other settings in this file.
        sEditor.putBoolean(tour_id, write_perm).apply();
    }

    /**
     * Get write permission for given tournament
     *
     * @param context App context
     * @param tour_id id of tournament to check
     */
    public static boolean getTourneyWritePermission(Context context, String tour_id) {
        return sPrefs.getBoolean(tour_id, false);
    }

    /**
     * Get encoded user name and password
     *
     * @param context calling Context
     * @return encoded string if signed in, null otherwise
     */
    public static String getEncodedUserData(Context context) {
        String encoded = null;
        if (isLoggedIn()) {
            AuthenticationItem authItem = getAuthData(context);
            if (authItem != null) {
                // Builds "user:password", with the password given at sign-in in this process, and
                // Base64 encodes it without line breaks, in the form used by an HTTP Basic
                // Authorization header. getBytes uses the platform default charset.
                String data = String.format("%s:%s", authItem.getUserName(), sPassword);
                encoded = Base64.encodeToString(data.getBytes(), android.util.Base64.NO_WRAP);
            }
        }
        return encoded;
    }

    public static String getSelectedTourney() {
        return sPrefs.getString(PREFS_SELECTED_TOURNAMENT, null);
    }

    public static void setSelectedTourney(String tourn_id) {
        sEditor.putString(PREFS_SELECTED_TOURNAMENT, tourn_id).apply();
    }
}
