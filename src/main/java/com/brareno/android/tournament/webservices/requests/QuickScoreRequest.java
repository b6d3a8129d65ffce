/*
 * Request that carries one game slot id, set through the constructor.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

public class QuickScoreRequest implements Request {
    
    public String game_slot_id; 
    
    public QuickScoreRequest(String gameSlotId) {
        game_slot_id = gameSlotId;
    }
}
