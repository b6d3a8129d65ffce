/*
 * Plain holder of the signed-in user's tokens and profile. Each of its nine fields has one getter
 * and one setter that read or write it directly, with no checks, defaults or conversions, so every
 * rule about these values lives in the callers.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

/**
 * The signed-in user's state, stored as JSON in the preferences; the token expiry is in epoch
 * seconds and an id of 0 means no user.
 */
public class AuthenticationItem implements Response {

    private static final long serialVersionUID = 6876306767041173749L;

    private String accessToken;

    private String refreshToken;

    /**
     * Kept exactly as set; nothing here turns a token lifetime into an absolute time or compares
     * it with the clock.
     */
    private int tokenExpireTime;

    /**
     * A separate flag: nothing in this class ties it to a nonzero id, so callers that sign in or
     * out must set both.
     */
    private boolean authenticated;

    private int id;

    private String userName;

    private String password;

    private String firstName;

    private String lastName;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Replaces only the access token; the refresh token and the expiry are set separately.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getTokenExpireTime() {
        return tokenExpireTime;
    }

    public void setTokenExpireTime(int tokenExpireTime) {
        this.tokenExpireTime = tokenExpireTime;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
