package com.brareno.android.tournament.webservices;

/**
 * This is a specialization of the Callback Interface for awaiting the progress of a backend web service call. Using Generics allows a concrete callback instance to define the specific type of
 * Response expected.
 * 
 */

public interface CallbackWithProgress<T extends Response> extends Callback<T> {
	
	/**
	 * Called when progress of the backend web service call updates.
	 */
	void onReceivedProgress(int progress);

}
