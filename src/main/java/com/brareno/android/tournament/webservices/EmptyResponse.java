package com.brareno.android.tournament.webservices;

/**
 * Response for web service calls that return no content.
 * 
 */
public class EmptyResponse implements Response {

	/**
	 * Fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 8645072038500426709L;

}
