package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

/**
 * Wrapper for the UserProfile gson object.
 */
public class UserProfiles implements Response {

	/**
	 * Null when the payload has no user entry.
	 */
	public UserProfile user;
}
