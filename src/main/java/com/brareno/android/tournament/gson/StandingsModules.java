/*
 * Gson response wrapping one StandingsModule under key result.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

public class StandingsModules implements Response {

    public StandingsModule result;

}
