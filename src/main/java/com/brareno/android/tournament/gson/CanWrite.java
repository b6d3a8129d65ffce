/*
 * Response mapping string keys to write flags; Map.get returns null for a missing key, not false.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

import java.util.Map;

public class CanWrite implements Response {
    public Map<String, Boolean> result;
}
