/*
 * Asks for stream data of a tournament and a string of event page node ids up to an end date.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

public class StreamRequest implements Request {
	private static final long serialVersionUID = 2433358422100607947L;

	public StreamRequest(String tournamentId, String eventPageNodeIds, String endDate) {
		this.tournamentId = tournamentId;
		this.eventPageNodeIds = eventPageNodeIds;
		this.endDate = endDate;
	}
	
	public String tournamentId; 
    public String eventPageNodeIds;
    /**
     * The constructor leaves startDate null; a caller must assign it if needed.
     */
    public String startDate;
	public String endDate;
}
