/*
 * Gson response wrapping a single Standing under the JSON key result.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

public class Standings implements Response {

    private static final long serialVersionUID = 2186129997084962549L;

    public Standing result;
}
