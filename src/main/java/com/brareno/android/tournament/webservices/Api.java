/*
 * Process-wide holder of the API host settings, the stored login data and a list of requests
 * waiting for a token refresh. setContext or setContextAndServer must be called first: they pick
 * the hosts and client values and load the authentication item that the auth methods read.
 * addRequestToQueue runs a request at once unless the user is logged in and the token is within a
 * minute of expiry. In that case the request waits while LoginManager refreshes the token.
 * setUserTokenCredentials with a non-empty token later sends every waiting request with a Bearer
 * header. Each change to the auth item is saved through TournamentPrefs.
 */
package com.brareno.android.tournament.webservices;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.gson.AuthenticationItem;

import java.util.ArrayList;
import java.util.Calendar;

public final class Api {
    private static final String TAG = Api.class.getSimpleName();
    private static Api sInstance;

    /**
     * Filled from TournamentApp on the first getGson call and shared by all callers after that.
     */
    private static Gson sGson;
    public Gson getGson() {
        if (sGson == null) sGson = TournamentApp.getGsonInstance();
        return sGson;
    }

    /**
     * Requests held back during a token refresh; sent only by setAuthenticated(true) and dropped
     * by clear or shutdown.
     */
    private final ArrayList<ApiRequest> mLocalRequestQueue;

    private AuthenticationItem mAuthItem;
    private String mScheme;
    private String mHost;
    private String mLoginHost;
    @SuppressWarnings("unused")
    private String mBaseUrl;

    private String mClientId;
    private String mClientSecret;

    private Context mContext;

    private static final String DEFAULT_API_SCHEME = "https";

    private static final String SERVER_PRODUCTION = "prod";
    private static final String SERVER_STAGING = "stage";

    private Api() {

        mLocalRequestQueue = new ArrayList<ApiRequest>();
    }

    public static Api getInstance() {
        if (sInstance == null) {
            sInstance = new Api();
        }
        return sInstance;
    }

    /**
     * Stored data takes precedence; a fresh AuthenticationItem is used when preferences hold none,
     * so later auth calls always have an object to read.
     */
    private void initWithContext(Context context) {
        mContext = context;

        // Retrieve credentials from preferences
        mAuthItem = TournamentPrefs.getAuthData(context);

        // If authData not stored, initialize the object
        if (mAuthItem == null) mAuthItem = new AuthenticationItem();
    }

    public String getHostUrl() {
        return mScheme + "://" + mHost;
    }

    public String getLoginHostUrl() {
        return mScheme + "://" + mLoginHost;
    }

    public String getScheme() {
        return mScheme;
    }

    public boolean isAuthenticated() {
        return mAuthItem.isAuthenticated();
    }

    public void setAuthenticated(boolean isAuth) {
        mAuthItem.setAuthenticated(isAuth);
        TournamentPrefs.saveAuthData(mAuthItem);

        // Each held request gets the new access token as a Bearer header before it runs; setting
        // false saves the flag but leaves the held requests waiting.
        if (isAuth) {
            for (ApiRequest localRequest : mLocalRequestQueue) {
                localRequest.addHeader("Authorization", "Bearer " + getToken());
                makeApiRequest(localRequest);
            }
            mLocalRequestQueue.clear();
        }
    }

    public String getClientId() {
        return mClientId;
    }
    public String getClientSecret() {
        return mClientSecret;
    }

    public String getToken() {
        return mAuthItem.getAccessToken();
    }
    public String getRefreshToken() {
        return mAuthItem.getRefreshToken();
    }
    public int getUserId() { return mAuthItem.getId(); }
    public void setUserId(int userId) {
        mAuthItem.setId(userId);
        TournamentPrefs.saveAuthData(mAuthItem);
    }
    public void setUserCredentials(String userName, String password) {
        mAuthItem.setUserName(userName);
        mAuthItem.setPassword(password);
        TournamentPrefs.saveAuthData(mAuthItem);
    }
    public void setUserNames(String firstName, String lastName) {
        mAuthItem.setFirstName(firstName);
        mAuthItem.setLastName(lastName);
        TournamentPrefs.saveAuthData(mAuthItem);
    }

    private static final int REFRESH_TOKEN_RENEW_TIME = 60; // renew the token if less than 1 min left
    /**
     * Expiry time and now are both in seconds: expiry 1000 and now 950 leave 50, below 60, so a
     * refresh is due.
     */
    public boolean isTokenTimeToRefresh() {
        int now = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        return (mAuthItem.getTokenExpireTime() - now) < REFRESH_TOKEN_RENEW_TIME;
    }

    /**
     * A token whose expiry equals the current second still counts as valid, since 0 is not below
     * 0.
     */
    public boolean isTokenExpired() {
        int now = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        return (mAuthItem.getTokenExpireTime() - now) < 0;
    }

    public void setUserTokenCredentials(String token, int expiresAt, String refresh) {
        mAuthItem.setAccessToken(token);
        mAuthItem.setTokenExpireTime(expiresAt);
        mAuthItem.setRefreshToken(refresh);
        setAuthenticated(!TextUtils.isEmpty(token));
    }

    public void addRequestToQueue(ApiRequest request) {
        addRequestToQueue(request, true);
    }

    public void addRequestToQueue(ApiRequest request, boolean checkRefresh) {
        // When not logged in, or when checkRefresh is false, the expiry check is skipped and the
        // request is sent right away.
        if (isAuthenticated() && checkRefresh && isTokenTimeToRefresh()) {
            Log.v(TAG, "Time to refresh oauth token");
            mLocalRequestQueue.add(request);
            LoginManager.getInstance().refreshOAuthToken();
        } else {
            makeApiRequest(request);
        }
    }
    private void makeApiRequest(ApiRequest request) {
        request.mTask.executeNow(request.mParams);
    }

    /**
     * Drops held requests, resets every auth field to empty, then saves the emptied item so
     * preferences hold the logged-out state too.
     */
    public void clear() {
        clearQueue();

        mAuthItem.setAuthenticated(false);
        mAuthItem.setAccessToken(null);
        mAuthItem.setTokenExpireTime(0);
        mAuthItem.setRefreshToken(null);
        mAuthItem.setId(0);
        mAuthItem.setUserName(null);
        mAuthItem.setPassword(null);
        mAuthItem.setFirstName(null);
        mAuthItem.setLastName(null);

        TournamentPrefs.saveAuthData(mAuthItem);
    }

    /**
     * Unlike clear, keeps the stored credentials and only forgets held requests.
     */
    public void shutdown() {
        clearQueue();
    }

    private void clearQueue() {
        mLocalRequestQueue.clear();
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        setContextAndServer(context, SERVER_PRODUCTION);
    }

    public void setContextAndServer(Context context, String server) {
        mContext = context;
        mScheme = DEFAULT_API_SCHEME;

        // Any other server name leaves host, login host and client values as they were before this
        // call, but the auth data is still reloaded.
        if (server.equals(SERVER_PRODUCTION)) {
            mHost = context.getString(R.string.API_BASE_URL);
            mLoginHost = context.getString(R.string.API_BASE_USER_URL);

            mClientId = TournamentApp.USER_SERVICE_PRODUCTION_CID;
            mClientSecret = TournamentApp.USER_SERVICE_PRODUCTION_CSEC;
        }
        else if (server.equals(SERVER_STAGING)) {
            mHost = context.getString(R.string.API_BASE_STAGE_URL);
            mLoginHost = context.getString(R.string.API_BASE_USER_STAGE_URL);

            mClientId = TournamentApp.USER_SERVICE_STAGING_CID;
            mClientSecret = TournamentApp.USER_SERVICE_STAGING_CSEC;
        }

        initWithContext(context);
    }

    /**
     * Pairs a task with its execute arguments; mRequest is taken from the task once, in the
     * constructor, and addHeader sets headers on that object before the task is run.
     */
    public static class ApiRequest<A extends Request, B extends Response> {
        WebServiceTask<A, B> mTask;
        A[] mParams;
        WebServiceRequest<A, B> mRequest;

        public ApiRequest(WebServiceTask<A, B> task, A[] params) {
            mTask = task;
            mParams = params;
            mRequest = mTask.getRequest();
        }

        public void addHeader(String name, String value) {
            mRequest.setHeader(name, value);
        }
    }
}
