/*
 * Holds the user service client ID and client credential strings for staging and production.
 * TournamentApp copies them into its own static fields when it loads.
 */
package com.brareno.android.app;

public final class Whitelabel {

	// Staging
	public static final String USER_SERVICE_STAGING_CID = "YOUR_CLIENT_ID";
	public static final String USER_SERVICE_STAGING_CSEC = "YOUR_CLIENT_SECRET";
	// Production
	public static final String USER_SERVICE_PRODUCTION_CID = "YOUR_CLIENT_ID";
	public static final String USER_SERVICE_PRODUCTION_CSEC = "YOUR_CLIENT_SECRET";

	// Private constructor prevents instantiation
	private Whitelabel() {
	}
}
