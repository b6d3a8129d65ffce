/*
 * Gson target for a login reply: access and refresh tokens, token type, expiry.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

public class Login implements Response {
    public String access_token;
    public String token_type;
    public int expires_at;
    public String refresh_token;
}
