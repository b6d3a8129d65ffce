/*
 * Gson response holding two package-private ids, id and game_id.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

public class QuickScoreResponse implements Response {

    String id;

    String game_id;
}
