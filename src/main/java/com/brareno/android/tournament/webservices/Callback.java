package com.brareno.android.tournament.webservices;

/**
 * This is an interface to hold callback code that will be invoked upon completion of a web service. Using Generics allows a concrete callback instance to define the specific type of Response expected.
 * 
 */
public interface Callback<T extends Response> {

	/**
	 * Called when the backend web service successfully returns a result.
	 */
	void onServiceSuccess(T... response);
	
	/**
	 * Called if the backend web service returns an error code or an exception occurs while communicating with the web service.
	 */
	void onServiceError(String errorString);

}
