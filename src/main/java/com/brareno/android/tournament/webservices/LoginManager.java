/*
 * Coordinates the user's OAuth session as a lazily created singleton around the shared Api
 * instance. Password login, refresh-token renewal and logout each build headers with
 * WebServiceUtils.prepareOauthHeaders and run a WebServiceTask whose callback updates Api's tokens
 * and authentication state. A successful login chains into a profile request, which stores the
 * user id and names and then registers for push notifications in the background. Logout, on
 * success or failure, runs logoutCleanup, which re-registers push without a token, revokes
 * tournament write permissions and turns tournament notifications off. Two AtomicBoolean flags
 * mark a login or refresh in progress, and every completion callback clears them.
 */
package com.brareno.android.tournament.webservices;

import android.os.AsyncTask;
import android.util.Log;

import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.gcm.ServerUtilities;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.gson.Login;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.gson.Tournaments;
import com.brareno.android.tournament.gson.UserProfilesResult;
import com.brareno.android.tournament.webservices.requests.LoginRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;

public final class LoginManager {

	private static LoginManager sInstance = null;
	private static final String TAG = LoginManager.class.getSimpleName();

	/**
	 * mRefreshingToken stops refreshOAuthToken from starting a second refresh. Any login or
	 * refresh completion, success or error, resets both flags to false.
	 */
	private AtomicBoolean mRefreshingToken = new AtomicBoolean(false);
	private AtomicBoolean mPerformingLogin = new AtomicBoolean(false);
	
    // OAuth Token calls
    public static final String OAUTH_ME_PATH 			= "oauth/me";
    public static final String OAUTH_SIGNOUT_PATH		= "oauth/sign_out";
    public static final String OAUTH_TOKEN_PATH 		= "oauth/token";
	/**
	 * These grant type strings select password login or refresh-token renewal through
	 * LoginRequest.grant_type.
	 */
	private static final String GRANT_TYPE_PASSWORD 	= "password";
	private static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    private static final String PROVIDER_FACEBOOK 		= "facebook";
    private static final String PROVIDER 				= "provider";
    private static final String PROVIDER_ACCESS_TOKEN 	= "provider_access_token";
	private static final String PROVIDER_SESSIONS_PATH 	= "provider_sessions";

	private final Api mApi;

	private LoginManager() {
		mApi = Api.getInstance();
	}
	
	/**
	 * Get the singleton {@link LoginManager} instance.
	 * 
	 * @return the shared instance
	 */
	public static LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		} 
		return sInstance;
	}
	
	/**
	 * User Login entry point.
	 * 
	 * @param username
	 * @param password
	 * @param callback
	 */
	public void performLogin(final String username, final String password, final Callback<AuthenticationItem> callback) {
		try {
			LoginRequest request = new LoginRequest();
			request.client_id = mApi.getClientId();
			request.client_secret = mApi.getClientSecret();
			request.grant_type = GRANT_TYPE_PASSWORD;
			request.username = username;
			request.password = password;
			// An empty anonymous Request is placed before the LoginRequest in the array handed to
			// the task. refreshOAuthToken builds the same two-element shape.
			Request[] requests = { new Request() { }, request };
			
			Header[] headers = WebServiceUtils.prepareOauthHeaders();
			
			final Callback<Login> loginCallback = new Callback<Login>() {
				@Override
				public void onServiceSuccess(Login... response) {
					Log.v(TAG, "Received Login");
					// Stores the access token, its expiry and the refresh token from the first
					// Login, then the username and password that produced them.
					mApi.setUserTokenCredentials(response[0].access_token, 
								      response[0].expires_at,
								      response[0].refresh_token);
					mApi.setUserCredentials(username, password);
					mRefreshingToken.set(false);
					mPerformingLogin.set(false);
					// The caller gets an empty AuthenticationItem array rather than the Login. It
					// is notified before the profile request starts.
					callback.onServiceSuccess(new AuthenticationItem[0]);
					getUserProfiles();
				}

				@Override
				public void onServiceError(String errorMessage) {
					mRefreshingToken.set(false);
					mPerformingLogin.set(false);
					// A failed login wipes stored credentials and marks Api unauthenticated before
					// forwarding the message.
					mApi.clear();
					mApi.setAuthenticated(false);
					callback.onServiceError(errorMessage);
				}
			};

			// Set just before the task starts; the callbacks clear it when the call ends.
			mPerformingLogin.set(true);
			new WebServiceTask<Request, Login>(Operation.AUTHENTICATION, Login[].class, loginCallback, headers).execute(requests);

		} catch (UnsupportedOperationException e1) {
			// In this case no task runs and the caller's callback is not invoked.
			mPerformingLogin.set(false);
			Log.w(TAG, "Unable to build login Url");
		}

	}
	
	public void refreshOAuthToken() {
		// Runs only while authenticated and when no refresh is in flight; otherwise the call does
		// nothing.
		if (mApi.isAuthenticated() && !mRefreshingToken.get()) {			
			try {
				LoginRequest request = new LoginRequest();
				request.client_id = mApi.getClientId();
				request.client_secret = mApi.getClientSecret();
				request.grant_type = GRANT_TYPE_REFRESH_TOKEN;
				// Uses the stored refresh token instead of a username and password.
				request.refresh_token = mApi.getRefreshToken();


				Request[] requests = { new Request() { }, request };
				
				Header[] headers = WebServiceUtils.prepareOauthHeaders();
				
				final Callback<Login> loginCallback = new Callback<Login>() {
					@Override
					public void onServiceSuccess(Login... response) {
						// Only the three token values are replaced. No caller is notified, and the
						// saved username and password are left untouched.
						mRefreshingToken.set(false);
						mPerformingLogin.set(false);
						Log.v(TAG, "Received Login");
						mApi.setUserTokenCredentials(response[0].access_token, 
									      response[0].expires_at,
									      response[0].refresh_token);
					}

					@Override
					public void onServiceError(String errorMessage) {
						mRefreshingToken.set(false);
						mPerformingLogin.set(false);
						// A failed refresh drops the session locally but, unlike logout, does not
						// run logoutCleanup.
						mApi.clear();
						mApi.setAuthenticated(false);
					}
				};

				mRefreshingToken.set(true);
				new WebServiceTask<Request, Login>(Operation.AUTHENTICATION, Login[].class, loginCallback, headers).execute(requests);


			} catch (UnsupportedOperationException e1) {
				Log.w(TAG, "Unable to build refresh Url");
			}

		}
	}
	
	public void performLogout(final Callback<EmptyResponse> callback) {

		// When not authenticated, nothing is sent and callback is never called.
		if (mApi.isAuthenticated()) {
			Header[] headers = WebServiceUtils.prepareOauthHeaders();
			
			final Callback<EmptyResponse> logoutCallback = new Callback<EmptyResponse>() {
				@Override
				public void onServiceSuccess(EmptyResponse... response) {
					Log.v(TAG, "Received Logout");
					// Both the success and error paths drop local authentication and run
					// logoutCleanup after notifying the caller, so the device ends up logged out
					// whatever the server answered.
					mApi.setAuthenticated(false);
					mApi.clear();
					callback.onServiceSuccess(response);
					logoutCleanup();
				}

				@Override
				public void onServiceError(String errorMessage) {
					Log.e(TAG, "Error logging out: "+errorMessage);
					mApi.setAuthenticated(false);
					mApi.clear();
					callback.onServiceError(errorMessage);
					logoutCleanup();
				}
			};
			
			Request request = new Request() {
				private static final long serialVersionUID = -3437340168033967723L; };

			new WebServiceTask<Request, EmptyResponse>(Operation.LOGOUT, EmptyResponse[].class, logoutCallback, headers).execute(request);
		}
	}
	
	public void logoutCleanup() {
		
		// The user id is read before the background task is built, so the task uses the value
		// captured here.
		final int userId = TournamentPrefs.getAuthData(mApi.getContext()).getId();
		// re-register for push notifications without a token
		final AsyncTask<Object, Object, Object> registerTask = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					Log.v(TAG, "Registering for push notifications after user logout");
					ServerUtilities.register(mApi.getContext(), null, userId);	
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		// Registration runs off the main thread, and the rest of this method continues without
		// waiting for it.
		registerTask.execute(null, null, null);
		
		// clear authorized content items for tourneys
		TournamentApp.getSettingsMenuContent().populateSettingsContent(TournamentPrefs.getAuthData(mApi.getContext()));	
		// Write permission is cleared for every tournament currently held by TournamentApp.
		Tournaments tourneys = TournamentApp.getTournaments();
		for (Tournament t : tourneys.getResult()) {
		    TournamentPrefs.setTourneyWritePermission(mApi.getContext(), t.getId(), false);
		}
		unsubscribeFromAllTournaments();
	}

	private void getUserProfiles() {
		Header[] headers = WebServiceUtils.prepareOauthHeaders();
		
		final Callback<UserProfilesResult> profileCallback = new Callback<UserProfilesResult>() {
			@Override
			public void onServiceSuccess(UserProfilesResult... response) {
				Log.v(TAG, "Received user profiles, user id " + response[0].result.user.id);
				// Stores the id and the first and last names of the first result's user; push
				// registration then uses the same id.
				mApi.setUserId(response[0].result.user.id);
				mApi.setUserNames(response[0].result.user.first_name, response[0].result.user.last_name);
				// register for push notifications
				final AsyncTask<Object, Object, Object> registerTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						try {
							Log.v(TAG, "Registering for push notifications after user login");
							// Registers with the stored GCM token, the counterpart of the
							// null-token registration in logoutCleanup.
							ServerUtilities.register(mApi.getContext(), 
									TournamentPrefs.getGcmToken(mApi.getContext()), 		
									response[0].result.user.id);	
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						return null;
					}
				};
				registerTask.execute(null, null, null);		
			}

			@Override
			public void onServiceError(String errorMessage) {
				// A profile failure is only logged, because login has already been reported as
				// successful to the caller.
				Log.e(TAG, "Error receiving user profiles: "+errorMessage);
			}
		};
		Request request = new Request() {
		private static final long serialVersionUID = -3437340168033967723L; };
		
		new WebServiceTask<Request, UserProfilesResult>(Operation.ME, UserProfilesResult[].class, profileCallback, headers).execute(request);
	}
	

    // turn off push notifications for all tournaments if push is registered
    private void unsubscribeFromAllTournaments() {
        // Carries the subscribe result from the background thread to onPostExecute on the main
        // thread.
        final AtomicBoolean subscribeResult = new AtomicBoolean(false);
        AsyncTask<Void, Void, Void> mUnsubscribeTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String regId = TournamentPrefs.getGcmToken(mApi.getContext());
                
                List<String> tournamentIds = new ArrayList<String>();
                for (Tournament t : TournamentApp.getTournaments().getResult()) {
                    tournamentIds.add(t.getId());
                }
                
                // Sends every tournament id in one subscribe call, with the value "0" as the last
                // argument.
                subscribeResult.set(ServerUtilities.subscribe(mApi.getContext(), 
                        regId, tournamentIds, "0"));
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The outcome is only logged; the preferences below are switched off in either
                // case.
                if (subscribeResult.get()) {
                    Log.d(TAG, "subscription to all tournaments was successful");
                } else {
                    Log.d(TAG, "subscription to all tournaments failed :(");
                }
                // update tourney prefs: notifications are off for every tournament now
                for (Tournament t : TournamentApp.getTournaments().getResult()) {
                    TournamentPrefs.setHasPushNotifications(mApi.getContext(), t.getId(),
                            false);
                }
            }
        };
        // Skipped entirely when push was never registered, which leaves the tournament
        // notification preferences as they are.
        if (TournamentPrefs.getHasPushRegistered(mApi.getContext()))
            mUnsubscribeTask.execute(new Void[] { null, null, null });
        
    }
	
}
