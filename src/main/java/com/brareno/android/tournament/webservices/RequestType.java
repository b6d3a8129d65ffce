/*
 * HTTP styles WebServiceRequest switches on to choose which request class it builds.
 */
package com.brareno.android.tournament.webservices;

public enum RequestType {
	GET,
	POST,
	POST_WITH_FILE,
	PUT,
	DELETE,
	GET_WITH_HEADERS,
	POST_WITH_HEADERS,
	PUT_WITH_HEADERS
}
