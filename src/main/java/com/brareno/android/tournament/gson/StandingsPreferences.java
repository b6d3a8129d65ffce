/*
 * Gson response wrapping one StandingsPreference under key result.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

public class StandingsPreferences implements Response {

    public StandingsPreference result;

}
