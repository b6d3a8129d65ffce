package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

/**
 * Wrapper for the UserProfiles gson object
 * 
 */
public class UserProfilesResult implements Response {

	/**
	 * Null when the payload has no result entry.
	 */
	public UserProfiles result;
}
