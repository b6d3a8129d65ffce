/*
 * Describes each web-service call the client can make. Each constant pairs an HTTP style from
 * RequestType with a base URL, a path template whose %s placeholders are filled in order, and the
 * names of the request-object fields that supply those values. WebServiceRequest reads these
 * getters, asks URLParamManager to format the path from its request, and puts the base URL in
 * front. The base URLs are read from Api during enum initialization, so Api must be usable by the
 * time Operation is first loaded.
 */
package com.brareno.android.tournament.webservices;

import com.brareno.android.tournament.Consts;

public enum Operation {

	/**
	 * Passing a base URL string as the second argument selects the varargs constructor; with no
	 * trailing names the path is used as is.
	 */
	AUTHENTICATION(RequestType.POST_WITH_HEADERS, Api.getInstance().getLoginHostUrl(), "oauth/token"),
	LOGOUT(RequestType.GET_WITH_HEADERS, Api.getInstance().getLoginHostUrl(), "oauth/sign_out"),
	ME(RequestType.GET_WITH_HEADERS, Api.getInstance().getLoginHostUrl(), "oauth/me"),
	/**
	 * The owner and product values are concatenated into the path once, at class load, so this
	 * path has no placeholders.
	 */
	MOBILE_PRODUCTS(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "mobile_products/" + Consts.OWNER_ORG_ID + "?product_key=" + Consts.BOSS_PRODUCT_KEY),
	/**
	 * The names must match the request class's field names exactly, underscores included; the
	 * first name fills the first %s, and so on.
	 */
	TOURNAMENTS(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "stat_ngin/tournaments?start_after=%s&start_before=%s&org_id=%s", "start_after", "start_before", "org_id"),
	/**
	 * An explicit String[] selects the three-argument constructor, which picks the staging base in
	 * debug builds. For example, tournamentId 42 yields base + "t/42/schedule".
	 */
	TOURNAMENT_SCHEDULE_ALL(RequestType.GET_WITH_HEADERS, "t/%s/schedule", new String[] {"tournamentId"}),
	TOURNAMENT_SCHEDULE_BY_DATE(RequestType.GET_WITH_HEADERS, "t/%s/schedule?date=%s", new String[] {"tournamentId", "date"}),
	TOURNAMENT_SCHEDULE_BY_DATE_TIME(RequestType.GET_WITH_HEADERS, "t/%s/schedule?date=%s", new String[] {"tournamentId", "date"}),
	TOURNAMENT_FLIGHTS(RequestType.GET_WITH_HEADERS, "t/%s/flights", new String[] {"tournamentId"}),
	/**
	 * With two placeholders, tournamentId 42 and flightId 7 give "t/42/standings/7".
	 */
	TOURNAMENT_STANDINGS(RequestType.GET_WITH_HEADERS, "t/%s/standings/%s", new String[] {"tournamentId", "flightId"}),
	TOURNAMENT_TEAMS(RequestType.GET_WITH_HEADERS, "t/%s/teams", new String[] {"tournamentId"}),
	TOURNAMENT_EVENTS(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "events?page_node_ids=%s&type=schedule&skip=%s&sort=ASC&count=%s", "eventPageNode", "skip", "count"),
	TOURNAMENT_FLIGHT_STAGES(RequestType.GET_WITH_HEADERS, "t/%s/flight_stages/%s", new String[] {"tournamentId", "flightId"}),
	TOURNAMENT_ANNOUNCEMENTS(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "mobile_announcements?site_id=%s&tournament_id=%s", "siteId", "tournamentId"),
	TOURNAMENT_ANNOUNCEMENTS_CREATE(RequestType.POST_WITH_HEADERS, Api.getInstance().getHostUrl(), "mobile_announcements?site_id=%s&tournament_id=%s", "siteId", "tournamentId"),
	TOURNAMENT_ANNOUNCEMENTS_EDIT(RequestType.PUT_WITH_HEADERS, Api.getInstance().getHostUrl(), "mobile_announcements/%s", "announcementId"),
	TOURNAMENT_NEWS(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "news_articles?connections[page][]=" + Consts.NEWS_PAGE_NODE_ID),
	TOURNAMENT_POSTS(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "posts?object_type=Tournament&object_id=%s", "tournamentId"),

	TOURNAMENT_STREAM(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "tournaments/stream?tournament_id=%s&event_page_node_ids=%s&end_time=%s", "tournamentId", "eventPageNodeIds", "endDate"),
	/**
	 * The post content travels in the query string; URLParamManager URL-encodes it when the field
	 * is a String.
	 */
	TOURNAMENT_STREAM_ADD_POST(RequestType.POST_WITH_HEADERS, Api.getInstance().getHostUrl(), "posts?post[object_id]=%s&post[object_type]=Tournament&post[content]=%s", "tournamentId", "content"),
	
	TOURNAMENT_GET_PHOTO_GALLERIES(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "photo_galleries?object_type=Tournament&object_id=%s", "tournamentId"),
	TOURNAMENT_GET_PHOTO_GALLERY(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "photo_galleries/%s", "galleryId"),

	TOURNAMENT_GET_VIDEO_GALLERIES(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "video_galleries?object_type=Tournament&object_id=%s", "tournamentId"),
	TOURNAMENT_GET_VIDEO_GALLERY(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "video_galleries/%s", "galleryId"),
	
	TOURNAMENT_STANDINGS_MODULE(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "stat_ngin/sports/%s/standings_modules", "sportId"),
	
	CAN_WRITE(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "/tournaments/can_write?tournament_id=%s", "tournament_id"),

	GAME_QUICKSCORE_UPDATE(RequestType.PUT_WITH_HEADERS, Api.getInstance().getHostUrl(), "stat_ngin/tournament_schedules/%s", "game_slot_id"),
	SUB_VENUE(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "subvenues?tournament_id=%s", "tournament_id"),
	
	REPORT_OFFENSIVE_CONTENT_CREATE(RequestType.POST_WITH_HEADERS, Api.getInstance().getHostUrl(), "content_reports"),

	FLIGHT_STANDINGS_PREFERENCES(RequestType.GET_WITH_HEADERS, "flights/%s/standings_preferences", new String[] {"flightId"}),
	GAME_DEFAULTS(RequestType.GET_WITH_HEADERS, Api.getInstance().getHostUrl(), "stat_ngin/game_defaults?flight_id=%s", "flight_id");

	private RequestType type;
	private String basicURL;
	private String path;
	/**
	 * Ordered field names for the path placeholders; an empty array means the path is sent without
	 * formatting.
	 */
	private String[] urlParams;

	/**
	 * Charset URLParamManager uses when it encodes String field values into the path.
	 */
	public static final String PARAM_ENCODING = "UTF-8";
	
	private static final String BASE_URL_STAGING = "http://tournament.staging.example/";

	/**
	 * Used by constants without an explicit base URL; Consts.IS_DEBUG_BUILD decides between the
	 * staging base and Api's host.
	 */
	Operation(RequestType type, String path, String[] urlParams) {
		this(type, Consts.IS_DEBUG_BUILD ? BASE_URL_STAGING : Api.getInstance().getHostUrl(), path, urlParams);
	}
	
	/**
	 * The varargs urlParams lets constants with no placeholders leave out the names, which gives
	 * an empty array.
	 */
	Operation(RequestType type, String basicURL, String path, String ... urlParams) {
		this.type = type;
		this.basicURL = basicURL;
		this.path = path;
		this.urlParams = urlParams;
	}

	public RequestType getType() {
		return type;
	}

	public String getBasicURL() {
		return basicURL;
	}

	public String getPath() {
		return path;
	}

	public String[] getURLParams() {
		return urlParams;
	}
}
