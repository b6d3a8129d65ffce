/*
 * Registers the device's GCM token with the app server and subscribes it to tournament
 * announcements over HTTP. register sends the new token, any differing stored token, the product
 * id and the signed-in user id as query parameters. When that post succeeds, it marks the device
 * registered in GCMRegistrar and preferences, then calls subscribe for the tournaments whose push
 * flag is set. subscribe first calls register when preferences say the device is not registered,
 * then posts a form body of per-tournament entries and writes the outcome back to each
 * tournament's flag. Both send through createUriRequest, which builds a fresh HTTP client per call
 * and turns a status of 300 or above into an IOException.
 */
package com.brareno.android.tournament.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.utils.LogUtils;
import com.brareno.android.tournament.webservices.WebServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Helper class used to communicate with the app server.
 */
public final class ServerUtilities {

    /**
     * Number of server posts register makes; at 1 the loop runs once and the sleep-and-retry
     * branch is never taken.
     */
    private static final int MAX_ATTEMPTS = 1;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    /**
     * Query parameter names that register sends to push/register; their values are added already
     * URL-encoded.
     */
    private static final String REGISTER_OLD_TOKEN = "old_token";
    private static final String REGISTER_PRODUCT_ID = "product_id";
    private static final String REGISTER_NEW_TOKEN = "new_token";
    private static final String REGISTER_USER_ID = "user_id";

    private static final String TAG = ServerUtilities.class.getCanonicalName();

    /**
     * Register this account/device pair within the server.
     *
     * @return whether the registration succeeded or not.
     * @throws UnsupportedEncodingException
     */
    public static boolean register(final Context context, final String regId) throws UnsupportedEncodingException {
        // With no stored authentication data the user id stays 0, which the three-argument
        // overload treats as no user, leaving user_id out.
        AuthenticationItem auth = TournamentPrefs.getAuthData(context);
        int userId = 0;
        if (auth != null) {
            userId = auth.getId();
        }

        return register(context, regId, userId);
    }

    /**
     * Posts the token to push/register and, on success, subscribes to the flagged tournaments;
     * returns true once the post gets a status below 300, and a null regId sends no new_token.
     */
    public static boolean register(final Context context, final String regId, int userId)
            throws UnsupportedEncodingException {

        Log.i(TAG, "registering device (regId = " + regId + ")");
        String serverUrl = CommonUtilities.SERVER_URL + "push/register";

        String productId = Consts.PRODUCT_ID;
        String newTokenId = null;
        if (regId != null) {
            // Encoded here because createUriRequest joins keys and values into the URL exactly as
            // given.
            newTokenId = URLEncoder.encode(regId, "UTF-8");
        }
        String oldTokenId = TournamentPrefs.getGcmToken(context);
        String sUserId = "";
        if (userId != 0) {
            sUserId = String.valueOf(userId);
        }

        Map<String, String> params = new HashMap<String, String>();
        if (newTokenId != null) {
            params.put(REGISTER_NEW_TOKEN, newTokenId);
        }
        params.put(REGISTER_PRODUCT_ID, productId);
        if (userId != 0) {
            params.put(REGISTER_USER_ID, sUserId);
        }
        // A stored token that differs is sent as old_token and stays in preferences; a matching or
        // missing one, as on a first run, is replaced by the encoded new token.
        if (oldTokenId != null && !oldTokenId.equals(newTokenId)) {
            params.put(REGISTER_OLD_TOKEN, URLEncoder.encode(oldTokenId, "UTF-8"));
        } else {
            // set new token
            TournamentPrefs.setGcmToken(context, newTokenId);
        }

        // The first wait is 2000 ms plus up to 999 ms of jitter, e.g. 2000 + 437 = 2437 ms,
        // doubled to 4874 after the next failure.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Once GCM returns a registration id, we need to register on our server
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");
            try {
                // Broadcasts progress on DISPLAY_MESSAGE_ACTION, formatting the attempt number and
                // MAX_ATTEMPTS into the server_registering string.
                CommonUtilities.displayMessage(context, context.getString(
                        R.string.server_registering, i, MAX_ATTEMPTS));

                // The response body is ignored; an IOException, also thrown for an HTTP error
                // status, counts as failure.
                createUriRequest(context, "post", serverUrl, params, null);

                // mark the device as registered on the server
                GCMRegistrar.setRegisteredOnServer(context, true);

                String message = context.getString(R.string.server_registered);
                CommonUtilities.displayMessage(context, message);
                // Set before subscribe is called so that subscribe's own not-registered check does
                // not call register again and loop between the two.
                TournamentPrefs.setHasPushRegistered(context, true);

                // Collects only tournaments whose stored push flag is on; if none are, subscribe
                // logs and returns false without a request, and register still returns true.
                List<String> tournamentIds = new ArrayList<String>();
                for (Tournament t : TournamentApp.getTournaments().getResult()) {
                    if (TournamentPrefs.getHasPushNotifications(context, t.getId())) {
                        tournamentIds.add(t.getId());
                    }
                }
                // Subscribe the user for push
                subscribe(context, regId, tournamentIds, "1");
                return true;
            } catch (IOException e) {
                // Retries on any error while attempts remain.
                Log.e(TAG, "Failed to register on attempt " + i, e);
                // The last attempt does not sleep; it falls through to the error message below the
                // loop.
                if (i != MAX_ATTEMPTS) {
                    try {
                        Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                        Thread.sleep(backoff);
                    } catch (InterruptedException e1) {
                        // Interrupted - exit.
                        Log.d(TAG, "Thread interrupted: abort remaining retries!");
                        // Restores the interrupt flag that catching InterruptedException cleared,
                        // so the caller can still see it.
                        Thread.currentThread().interrupt();
                        return false;
                    }
                    // increase backoff exponentially
                    backoff *= 2;
                }
            }
        }

        // Reached only after every attempt threw an IOException.
        String message = context.getString(R.string.server_register_error, MAX_ATTEMPTS);
        CommonUtilities.displayMessage(context, message);
        return false;
    }

    /**
     * Posts subscribe (on "1") or unsubscribe entries for the given tournament ids and stores the
     * result as each id's push flag; returns false for an empty list, a response without
     * {"success":true}, or an I/O failure.
     */
    public static boolean subscribe(final Context context, final String regId,
            List<String> tournamentIds, final String on) {

        if (tournamentIds.size() == 0) {
            Log.i(TAG, "No tournaments to subscribe to");
            return false;
        }

        // Registers using the stored token rather than regId; the result is ignored, and the
        // subscribe request goes ahead either way.
        if (!TournamentPrefs.getHasPushRegistered(context)) {
            try {
                register(context, TournamentPrefs.getGcmToken(context));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, "subscribe device (regId = " + regId + " on= " + on + ")");
        String serverUrl = CommonUtilities.SERVER_URL + "push/subscribe";
        AuthenticationItem auth = TournamentPrefs.getAuthData(context);
        String userId = null;
        if (auth != null) {
            // A stored id of 0 counts as no user, so user_id is left out of the body.
            if (auth.getId() != 0) {
                userId = String.valueOf(auth.getId());
            }
        }
        Log.i(TAG, "User id = " + userId);

        String subscriptionType = "TOURNAMENT_ANNOUNCEMENT";
        // Each tournament adds three entries; for id 12 and on "1" they are
        // subscriptions[12][][type]=TOURNAMENT_ANNOUNCEMENT,
        // subscriptions[12][][subscribed_object_id]=12 and subscriptions[12][][on]=1.
        String subscriptionsString = "subscriptions[%s][][%s]=%s";
        String productId = Consts.PRODUCT_ID;
        StringBuilder payload = new StringBuilder();
        payload.append(String.format("product_id=%s", productId));
        payload.append("&");
        if (userId != null) {
            payload.append(String.format("user_id=%s", userId));
            payload.append("&");
        }
        for (String id : tournamentIds) {
            payload.append(String.format(subscriptionsString, id, "type", subscriptionType));
            payload.append("&");
            payload.append(String.format(subscriptionsString, id, "subscribed_object_id", id));
            payload.append("&");
            payload.append(String.format(subscriptionsString, id, "on", on));
            payload.append("&");
        }
        // The token comes last, so every earlier entry is followed by an ampersand and none
        // trails; values are appended without URL encoding.
        payload.append(String.format("token=%s", regId));
        String message;
        boolean isSuccess = false;
        try {
            String ret = createUriRequest(context, "post", serverUrl, null, payload.toString());
            // Success is a plain substring match on the response text, not parsed JSON, so the
            // same result written with different spacing counts as failure.
            isSuccess = ret.contains("{\"success\":true}");
            if (isSuccess) {
                message = "1".equals(on) ? "Registered" : "Unregistered";
                message += " user for tournament " + tournamentIds.toString();
            } else {
                message = "Could not register user for tournament " + tournamentIds.toString();
            }
            CommonUtilities.displayMessage(context, message);
            for (String theId : tournamentIds) {
                // Every id gets the same flag: true only after a successful subscribe, so an
                // unsubscribe, and a failed call, set them to false.
                TournamentPrefs.setHasPushNotifications(context, theId, isSuccess && "1".equals(on));
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            message = "Could not register user for tournament " + tournamentIds.toString();
            CommonUtilities.displayMessage(context, message);
            for (String theId : tournamentIds) {
                TournamentPrefs.setHasPushNotifications(context, theId, false);
            }
        }
        return isSuccess;
    }

    /**
     * Sends one request and returns the response body as text; params become the query string and
     * payLoad the form body, and either may be null. A network failure or a status of 300 or above
     * throws IOException, after the exchange has been logged and dumped.
     */
    private static String createUriRequest(final Context context, String requestType,
            String baseUrl, Map<String, String> params, String payLoad) throws IOException {

        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append(baseUrl);
        if (params != null) {
            // HashMap iteration order decides the parameter order, e.g.
            // baseUrl?product_id=9&new_token=abc; values are appended as given, so callers encode
            // them first.
            Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
            int counter = 0;
            // appends the parameters as the query string
            while (iterator.hasNext()) {
                Entry<String, String> param = iterator.next();
                if (counter == 0) {
                    bodyBuilder.append("?");
                } else {
                    bodyBuilder.append('&');
                }
                bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
                counter++;
            }
        }
        String urlString = bodyBuilder.toString();
        Log.i(TAG, "GCM calling " + urlString);
        Log.i(TAG, "payload: " + payLoad);

        HttpUriRequest request = null;
        // OAuth headers from WebServiceUtils plus a form content type are added to every request,
        // GET included.
        Map<String, String> headers = WebServiceUtils.prepareOauthHeadersAsMap();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        if ("post".equals(requestType)) {
            request = new HttpPost(urlString);
            if (payLoad != null) {
                ByteArrayEntity bae = new ByteArrayEntity(payLoad.getBytes("UTF-8"));
                bae.setContentEncoding("UTF-8");
                bae.setContentType("application/x-www-form-urlencoded");
                ((HttpPost)request).setEntity(bae);
            }
        } else if ("get".equals(requestType)) {
            request = new HttpGet(urlString);
        }

        for (Entry<String, String> entry : headers.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
        // The same limits as BasicRequest, so a server that stops answering cannot hold the
        // calling task, and the tasks queued behind it, for ever.
        request.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
        request.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

        DefaultHttpClient httpClient;
        // Debug builds use a default client; other builds register only an https scheme on port
        // 443, with the browser-compatible hostname verifier, in a single-connection manager.
        if (Consts.IS_DEBUG_BUILD) {
            httpClient = new DefaultHttpClient();
        } else {
            final HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            SchemeRegistry registry = new SchemeRegistry();
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier((X509HostnameVerifier)hostnameVerifier);
            registry.register(new Scheme("https", socketFactory, 443));

            HttpClient httpclient = new DefaultHttpClient();
            // This client only supplies default parameters for the manager and for the client
            // actually used.
            SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(),
                    registry);
            httpClient = new DefaultHttpClient(mgr, httpclient.getParams());
        }

        try {
            HttpResponse response = httpClient.execute(request);
            StatusLine status = response.getStatusLine();
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            HttpEntity entity = response.getEntity();
            // The whole body is buffered in memory before the status is checked, so error
            // responses are still logged and dumped.
            entity.writeTo(outstream);
            outstream.close();

            // The bytes are decoded with the platform default charset.
            String responseString = outstream.toString();
            Log.i(TAG, "reason: " + status.getReasonPhrase() + " response: " + responseString);
            LogUtils.writeDumpFile(context, "request.txt",
                    urlString + "\r\n\r\n" + payLoad + "\r\n\r\n" + responseString);
            // Any 3xx, 4xx or 5xx status becomes an IOException, which register counts as a failed
            // attempt and subscribe as a failed subscription.
            if (status.getStatusCode() >= 300) {
                throw new IOException("HTTP status " + status.getStatusCode());
            }

            return responseString;
        } finally {
            // The client and its connection manager are made for this one call.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
