/*
 * Public credential and token fields, all null until a caller assigns them; no constructor is
 * declared.
 */
package com.brareno.android.tournament.webservices.requests;

import com.brareno.android.tournament.webservices.Request;

public class LoginRequest implements Request {
    public String client_id;
    public String client_secret;
    public String grant_type;
    public String username;
    public String password;
    public String refresh_token;
}
