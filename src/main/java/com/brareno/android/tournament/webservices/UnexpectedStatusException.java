/*
 * Exception whose message joins an HTTP status code and its reason phrase, for example "404 - Not
 * Found".
 */
package com.brareno.android.tournament.webservices;

import org.apache.http.StatusLine;

public class UnexpectedStatusException extends Exception {

	private static final long serialVersionUID = -2468814250190964634L;

	public UnexpectedStatusException(StatusLine statusLine) {
		super(String.format("%d - %s", statusLine.getStatusCode(), statusLine.getReasonPhrase()));
	}
}
