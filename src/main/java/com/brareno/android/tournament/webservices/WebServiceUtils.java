/*
 * Builds the HTTP headers for API calls as a Header array, a fixed-size list or a new HashMap.
 * Each variant asks the Api singleton whether it is authenticated: if so it sends a Bearer token
 * in Authorization, otherwise a client id, a timestamp in Unix seconds and an auth key that
 * AuthKeyGenerator derives from them. prepareHeadersMap is the shared core, prepareHeaders copies
 * its map into Header objects, and the Oauth shortcuts fix both version flags to true. The
 * StatNgin pair builds a smaller set from Consts names and sends no sports version header.
 */
package com.brareno.android.tournament.webservices;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.utils.AuthKeyGenerator;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class WebServiceUtils {
	private static final String TAG = WebServiceUtils.class.getSimpleName();

	public static final String KEY_ACCEPT = "Accept";
	public static final String KEY_CACHE_CONTROL = "Cache-Control";
	public static final String APPLICATION_JSON = "application/json";
	public static final String KEY_AUTHORIZATION = "Authorization";
	public static final String KEY_AUTH_CLIENT_ID = "auth-client-id";
	public static final String KEY_AUTH_TIMESTAMP = "auth-timestamp";
	public static final String KEY_AUTH_KEY = "auth-key";
	public static final String KEY_SPORTS_VERSION = "x-sports-version";
	public static final String KEY_CONTENT_TYPE = "Content-Type";

	private WebServiceUtils() {}

	public static Header[] prepareOauthHeaders() {
		return prepareHeaders(true, true);
	}
	public static List<Header> prepareOauthHeadersAsList() {
		// Arrays.asList wraps the array in a fixed-size list, so add or remove on the result
		// throws UnsupportedOperationException.
		return Arrays.asList(prepareHeaders(true, true));
	}
	/**
	 * A fresh map is built on each call, so callers may add entries, as UploadPhotoTask does with
	 * Content-Type.
	 */
	public static HashMap<String, String> prepareOauthHeadersAsMap() {
		return prepareHeadersMap(true, true);
	}

	public static Header[] prepareUnAuthStatNginHeaders() {
		// Whole seconds as text; integer division truncates, so 5999 ms becomes "5".
		String timeValue = "" + Calendar.getInstance().getTimeInMillis() / 1000;
		// This overload gets only the timestamp, unlike prepareHeadersMap, which also passes the
		// client id and secret.
		String authKey = AuthKeyGenerator.generateAuthKey2(timeValue);

		BasicHeader[] headers = { new BasicHeader(Consts.HEADER_ACCEPT_NAME, Consts.AUTH_HEADER_ACCEPT_VALUE),
				new BasicHeader(Consts.AUTH_HEADER_CLIENT_ID, Consts.USER_SERVICE_OAUTH_IDENTIFIER),
				new BasicHeader(Consts.AUTH_HEADER_TIMESTAMP, timeValue),
				new BasicHeader(Consts.AUTH_HEADER_KEY, authKey) };
		return headers;
	}

	public static Header[] prepareAuthStatNginHeaders() {
		Api api = Api.getInstance();
		if (api.isAuthenticated()) {
			BasicHeader[] headers = new BasicHeader[]{
					new BasicHeader(Consts.HEADER_ACCEPT_NAME, Consts.AUTH_HEADER_ACCEPT_VALUE),
					new BasicHeader(KEY_AUTHORIZATION, "Bearer " + api.getToken()),
			};
			return headers;
		} else {
			return prepareUnAuthStatNginHeaders();
		}
	}

	public static Header[] prepareHeaders(boolean isV1Api, boolean isV1Sport) {
		HashMap<String, String> headers = prepareHeadersMap(isV1Api, isV1Sport);
		// Array length equals the map size; header order follows HashMap iteration, not the order
		// the entries were put.
		Header[] ret = new Header[headers.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			ret[i] = new BasicHeader(entry.getKey(), entry.getValue());
			i++;
		}
		return ret;
	}

	private static HashMap<String, String> prepareHeadersMap(boolean isV1Api, boolean isV1Sport) {
		HashMap<String, String> ret = new HashMap<String, String>();

		Api api = Api.getInstance();
		if (api.isAuthenticated()) {
			ret.put(KEY_AUTHORIZATION, "Bearer " + api.getToken());
		} else {
			int timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
			String timestampStr = Integer.toString(timestamp);
			ret.put(KEY_AUTH_CLIENT_ID, api.getClientId());
			ret.put(KEY_AUTH_TIMESTAMP, timestampStr);
			ret.put(KEY_AUTH_KEY,
					AuthKeyGenerator.generateAuthKey2(api.getClientId(), api.getClientSecret(), timestampStr));
		}

		// Accept and x-sports-version are set in both auth branches; for example (false, true)
		// yields the v2 Accept list with sports version v1.
		if (isV1Api)
			setV1AcceptHeader(ret);
		else
			setV2AcceptHeader(ret);
		if (isV1Sport)
			setSportVersionV1(ret);
		else
			setSportVersionV2(ret);
		return ret;
	}

	private static void setV2AcceptHeader(HashMap<String, String> ret) {
		ret.put(KEY_ACCEPT, "application/vnd.stat-ngin.v2,application/vnd.ngin-api.v2,application/json");
	}

	private static void setV1AcceptHeader(HashMap<String, String> ret) {
		ret.put(KEY_ACCEPT, "application/vnd.stat-ngin.v1,application/vnd.ngin-api.v1,application/json");
	}

	private static void setSportVersionV2(HashMap<String, String> ret) {
		ret.put(KEY_SPORTS_VERSION, "v2");
	}

	private static void setSportVersionV1(HashMap<String, String> ret) {
		ret.put(KEY_SPORTS_VERSION, "v1");
	}
}
