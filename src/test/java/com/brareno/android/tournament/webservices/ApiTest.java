/*
 * Drives the app's own request classes through Api. It checks the headers WebServiceUtils builds
 * before and after sign-in, and the write-permission requests made while the access token needs a
 * refresh. Sign-in goes through signInThroughLoginManager and waiting goes through runUntil, both
 * inherited from AppTest. Results are read back from TournamentPrefs, where CanWriteCallback
 * stores them.
 */
package com.brareno.android.tournament.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brareno.android.tournament.AppTest;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.gson.CanWrite;
import com.brareno.android.tournament.ui.fragments.callbacks.CanWriteCallback;
import com.brareno.android.tournament.utils.AuthKeyGenerator;
import com.brareno.android.tournament.webservices.requests.CanWriteRequest;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The auth headers of the service calls, and the token refresh that parks requests until the
 * refreshed token is there.
 */
public class ApiTest extends AppTest {

    @Test
    public void parkedRequestsGoOutWithTheRefreshedToken() throws Exception {
        // Tokens that live less than the app's minute of renewal time: every request refreshes.
        System.setProperty("backend.token.seconds", "30");
        // The property is cleared in finally, so the short token lifetime cannot carry over into
        // other tests running in the same JVM.
        try {
            Context context = RuntimeEnvironment.getApplication();
            Api api = Api.getInstance();
            signInThroughLoginManager("editor", "editor123");
            String token = api.getToken();
            // This precondition makes sure the two calls below take the refresh path. Without it
            // the test could pass without ever exercising a refresh.
            assertTrue(api.isTokenTimeToRefresh());

            canWrite("101");
            canWrite("102");
            // Both permissions must arrive, so neither of the two requests sent back to back is
            // lost while the token is refreshed.
            runUntil(() -> TournamentPrefs.getTourneyWritePermission(context, "101")
                    && TournamentPrefs.getTourneyWritePermission(context, "102"));
            // A different access token shows that a refresh really took place.
            assertNotEquals(token, api.getToken());

            // Still signed in with a valid refresh token: the next request goes out too.
            TournamentPrefs.setTourneyWritePermission(context, "101", false);
            // The stored permission was reset to false just above, so runUntil below waits for a
            // new answer rather than returning on the old true.
            canWrite("101");
            runUntil(() -> TournamentPrefs.getTourneyWritePermission(context, "101"));
            assertTrue(api.isAuthenticated());
        } finally {
            System.clearProperty("backend.token.seconds");
        }
    }

    @Test
    public void headersSignTheAppOrCarryTheUsersToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Api api = Api.getInstance();
        Map<String, String> headers = map(WebServiceUtils.prepareOauthHeaders());
        String time = headers.get("auth-timestamp");
        // The timestamp header is in epoch seconds; ten seconds of slack covers a slow run.
        assertTrue(Math.abs(Long.parseLong(time) - Instant.now().getEpochSecond()) < 10);
        assertEquals(api.getClientId(), headers.get("auth-client-id"));
        assertEquals(AuthKeyGenerator.generateAuthKey2(api.getClientId(), api.getClientSecret(), time), headers.get("auth-key"));
        assertEquals("v1", headers.get("x-sports-version"));
        // Signed out, the app signs the request with its client id and key instead of sending a
        // Bearer header.
        assertFalse(headers.containsKey("Authorization"));

        Map<String, String> statNgin = map(WebServiceUtils.prepareUnAuthStatNginHeaders());
        time = statNgin.get(Consts.AUTH_HEADER_TIMESTAMP);
        assertEquals(Consts.USER_SERVICE_OAUTH_IDENTIFIER, statNgin.get(Consts.AUTH_HEADER_CLIENT_ID));
        assertEquals(AuthKeyGenerator.generateAuthKey2(Consts.USER_SERVICE_OAUTH_IDENTIFIER, Consts.USER_SERVICE_OAUTH_SECRET, time),
                statNgin.get(Consts.AUTH_HEADER_KEY));
        // The key: hex HMAC-SHA256 of "client id/time", keyed with the hex-decoded secret.
        Mac mac = Mac.getInstance("HmacSHA256");
        // These four bytes are the hex decoding of the mixed-case secret "4a6566FE" used below, so
        // the check also shows that upper-case hex digits are accepted.
        mac.init(new SecretKeySpec(new byte[] {0x4a, 0x65, 0x66, (byte) 0xfe}, "HmacSHA256"));
        StringBuilder expected = new StringBuilder();
        for (byte b : mac.doFinal("client/1700000000".getBytes(StandardCharsets.US_ASCII))) {
            // Each byte is masked to 0..255 and written as two lower-case hex digits, so a 32-byte
            // HMAC-SHA256 gives a 64-character key.
            expected.append(String.format("%02x", b & 0xff));
        }
        assertEquals(expected.toString(), AuthKeyGenerator.generateAuthKey2("client", "4a6566FE", "1700000000"));

        // Signed out, the service refuses the user's own data; signed in, the Bearer token opens it.
        String me = api.getLoginHostUrl() + LoginManager.OAUTH_ME_PATH;
        BasicRequest refused = new BasicJSONGetWithHeadersRequest(me, WebServiceUtils.prepareOauthHeaders());
        // Without a token the /me call gets 401 and no body text, and nothing about a user is
        // stored in the preferences.
        assertEquals(401, refused.getReturnedStatus());
        assertNull(refused.getReturnedDataAsString());
        assertNull(TournamentPrefs.getEncodedUserData(context));

        signInThroughLoginManager("editor", "editor123");
        headers = map(WebServiceUtils.prepareOauthHeaders());
        assertEquals("Bearer " + api.getToken(), headers.get("Authorization"));
        // Once signed in, the Bearer header takes the place of the signature; auth-key is no
        // longer sent.
        assertFalse(headers.containsKey("auth-key"));
        assertTrue(new BasicJSONGetWithHeadersRequest(me, WebServiceUtils.prepareOauthHeaders())
                .getReturnedDataAsString().contains("\"user_name\":\"editor\""));
        assertEquals(Base64.getEncoder().encodeToString("editor:editor123".getBytes(StandardCharsets.UTF_8)),
                TournamentPrefs.getEncodedUserData(context));
        // The preferences file keeps the sign-in, not the password.
        String stored = context.getSharedPreferences("UsaCupPrefs", Context.MODE_PRIVATE).getString(Consts.AUTH_DATA_KEY, "");
        assertTrue(stored.contains("\"userName\":\"editor\""));
        assertFalse(stored.contains("editor123"));
    }

    /** Asks for the write permission of the tournament as the app does, stored by CanWriteCallback. */
    private static void canWrite(String tournamentId) {
        // The answer is not returned here: CanWriteCallback writes it into TournamentPrefs, so
        // callers poll with runUntil.
        CanWriteRequest request = new CanWriteRequest();
        request.tournament_id = tournamentId;
        new WebServiceTask<Request, CanWrite>(Operation.CAN_WRITE, CanWrite[].class, new CanWriteCallback(null),
                WebServiceUtils.prepareOauthHeaders()).executeQuickly(request);
    }

    private static Map<String, String> map(Header[] headers) {
        // If a header name is repeated, the map keeps its last value; the tests look up each name
        // only once.
        Map<String, String> map = new HashMap<String, String>();
        for (Header header : headers) {
            map.put(header.getName(), header.getValue());
        }
        return map;
    }
}
