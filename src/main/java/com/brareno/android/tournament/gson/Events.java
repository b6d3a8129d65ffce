/*
 * Wraps the list of Event objects that Gson reads from the JSON key "events" into the field
 * result.
 */
package com.brareno.android.tournament.gson;

import com.google.gson.annotations.SerializedName;
import com.brareno.android.tournament.webservices.Response;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Events implements Response {

	private static final long serialVersionUID = -2275542452259786246L;

  @SerializedName("events")
	private List<Event> result;

	public Event[] getEventsAsArray() {
		// Throws NullPointerException when result is null, meaning the key was absent and nothing
		// was added.
		return getResult().toArray(new Event[0]);
	}
	
	/**
	 * Creates a LinkedList on first use and then appends, so existing entries are kept and passing
	 * the same array twice stores each event twice; it returns true when the array is non-empty.
	 */
	public boolean setEventsFromArray(Event[] events) {
		if (getResult() == null) {
			setResult(new LinkedList<Event>());
		}
		return getResult().addAll(Arrays.asList(events));
	}

	public List<Event> getResult() {
		return result;
	}
	public void setResult(List<Event> result) {
		this.result = result;
	}	
}
