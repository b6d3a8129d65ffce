/*
 * Describes one page of events for an event page node, with skip and count kept as strings.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.webservices.Request;

public class EventsRequest implements Request {
	private static final long serialVersionUID = 2433358422100607947L;

	public EventsRequest(String eventPageNode, String skip, String count) {
		this.skip = skip;
        this.count = count;
        this.eventPageNode = eventPageNode;
	}
	
	/**
	 * Field initializers run before the constructor body, which always overwrites them, even with
	 * null, so these defaults never survive.
	 */
	public String skip = "0";
	
	public String count = "" + Consts.EVENT_QUERY_ITEM_COUNT;

    public String eventPageNode;
}
