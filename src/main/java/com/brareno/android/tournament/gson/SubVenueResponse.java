/*
 * Gson response wrapping a list of SubVenue under key result.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

import java.util.ArrayList;

public class SubVenueResponse implements Response {

    public ArrayList<SubVenue> result;

}
