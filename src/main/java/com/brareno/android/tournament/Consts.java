/*
 * Exposes app-wide settings that are read once from Android resources into static fields when the
 * class is first loaded. Static initializers run top to bottom, so res must come first, and the
 * static block at the end runs after every field above it. Loading depends on
 * TournamentApp.getContext() already returning the application context, which holds only after
 * TournamentApp.onCreate has set it. Most fields are final; VIDEO_FILE_PATH and the two OAuth
 * fields are not, because onCreate and the static block assign them later.
 */
package com.brareno.android.tournament;

import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Consts {

    /**
     * If the context is null here, as it is before TournamentApp.onCreate runs, class loading
     * fails with ExceptionInInitializerError and Consts stays unusable for the rest of the
     * process.
     */
    static private Resources res = TournamentApp.getContext().getResources();
    public static final String LOG_TAG = res.getString(R.string.LOG_TAG);
    public static final boolean IS_DEBUG_BUILD = res.getBoolean(R.bool.IS_DEBUG_BUILD);
    public static final String APP_NAME = res.getString(R.string.STORE_NAME);
    /**
     * Formats about_cell_text with APP_NAME as its argument. APP_NAME must be declared above this
     * line, because static fields initialize in order.
     */
    public static final String ABOUT_CELL_TEXT = res.getString(R.string.about_cell_text, APP_NAME);
    public static final String PUSH_CELL_TEXT = res.getString(R.string.push_cell_text);
    public static final String TELL_CELL_TEXT = res.getString(R.string.tell_cell_text);
    public static final String SHARE_TELL_A_FRIEND_SUBJECT = res.getString(R.string.share_tell_a_friend_subject, APP_NAME);
    public static final String SHARE_TELL_A_FRIEND_BODY = res.getString(R.string.SHARE_TELL_A_FRIEND_BODY);
    public static final String BASE_CMS_URL = res.getString(R.string.BASE_CMS_URL);
    /**
     * Joins three parts with underscores: a PRODUCT_NAME of "demo" and a PRODUCT_ID_SUFFIX of "v2"
     * give "android_demo_v2".
     */
    public static final String PRODUCT_ID = "android" + "_" + res.getString(R.string.PRODUCT_NAME) + "_" + res.getString(R.string.PRODUCT_ID_SUFFIX);
    public static final String PRODUCT_NUMBER = res.getString(R.string.PRODUCT_NUMBER);
    public static final String PRODUCT_NAME = res.getString(R.string.PRODUCT_NAME);
    public static final Integer OWNER_ORG_ID = res.getInteger(R.integer.OWNER_ORG_ID);
    public static final String BOSS_PRODUCT_KEY = res.getString(R.string.BOSS_PRODUCT_KEY);
    public static final int NEWS_PAGE_NODE_ID = res.getInteger(R.integer.NEWS_PAGE_NODE_ID);
    public static final int EVENT_PAGE_NODE_ID = res.getInteger(R.integer.EVENT_PAGE_NODE_ID);
    public static final String GENERAL_TIME_FORMAT_STRING = res.getString(R.string.GENERAL_TIME_FORMAT_STRING);
    public static final String HEADER_ACCEPT_NAME = res.getString(R.string.HEADER_ACCEPT_NAME);
    public static final String HEADER_ACCEPT_VALUE = res.getString(R.string.HEADER_ACCEPT_VALUE);
    public static final String AUTH_HEADER_ACCEPT_VALUE =res.getString(R.string.AUTH_HEADER_ACCEPT_VALUE);
    public static final String AUTH_HEADER_CLIENT_ID = res.getString(R.string.AUTH_HEADER_CLIENT_ID);
    public static final String AUTH_HEADER_TIMESTAMP = res.getString(R.string.AUTH_HEADER_TIMESTAMP);
    public static final String AUTH_HEADER_KEY = res.getString(R.string.AUTH_HEADER_KEY);
    public static final String FLIGHT_STAGE_POOL = res.getString(R.string.FLIGHT_STAGE_POOL);
    public static final String FLIGHT_STAGE_SINGLE_ELIMINATION = res.getString(R.string.FLIGHT_STAGE_SINGLE_ELIMINATION);
    public static final String FLIGHT_STAGE_DOUBLE_ELIMINATION = res.getString(R.string.FLIGHT_STAGE_DOUBLE_ELIMINATION);
    public static final String FLIGHT_STAGE_FREE = res.getString(R.string.FLIGHT_STAGE_FREE);
    public static final String HOURS_MINUTES_DATE_FORMAT = res.getString(R.string.HOURS_MINUTES_DATE_FORMAT);
    public static final String DATE_FORMAT = res.getString(R.string.DATE_FORMAT);
    public static final String READABLE_DATE_FORMAT = res.getString(R.string.READABLE_DATE_FORMAT);
    public static final String FORMAT_MONTH_DATE_AT_TIME = res.getString(R.string.FORMAT_MONTH_DATE_AT_TIME);
    /**
     * When SUPPORT_MULTIPLE_LOCALES is false, US is used whatever the device setting. The device
     * default is captured once at class load, so a later locale change is not picked up.
     */
    public static final Locale LOCALE = res.getBoolean(R.bool.SUPPORT_MULTIPLE_LOCALES) ? Locale.getDefault() : Locale.US;
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String DEBUG_TAG = res.getString(R.string.DEBUG_TAG);
    public static final int EVENT_QUERY_ITEM_COUNT = res.getInteger(R.integer.EVENT_QUERY_ITEM_COUNT);

    /**
     * Not final because the static block at the end assigns them according to the server variant.
     */
    public static String USER_SERVICE_OAUTH_IDENTIFIER;
    public static String USER_SERVICE_OAUTH_SECRET;

    public static final String API_STRING_BOUNDARY = res.getString(R.string.API_STRING_BOUNDARY);
    public static final String MULTIPART_BOUNDRY = res.getString(R.string.MULTIPART_BOUNDRY);
    public static final String IMAGE_JPEG = res.getString(R.string.IMAGE_JPEG);

    public static final String KEY_FRAGMENT_DATA_OBJECT = res.getString(R.string.KEY_FRAGMENT_DATA_OBJECT);
    public static final String KEY_FRAGMENT_TAG = res.getString(R.string.KEY_FRAGMENT_TAG);

    public static final String STREAM_TYPE_POST = res.getString(R.string.STREAM_TYPE_POST);
    public static final String STREAM_TYPE_GALLERY_PHOTO = res.getString(R.string.STREAM_TYPE_GALLERY_PHOTO);
    public static final String STREAM_TYPE_EVENT = res.getString(R.string.STREAM_TYPE_EVENT);
    public static final String STREAM_TYPE_GAME = res.getString(R.string.STREAM_TYPE_GAME);
    public static final String STREAM_TYPE_VIDEO = res.getString(R.string.STREAM_TYPE_VIDEO);

    /**
     * Built from the external storage root, a separator and the APP_DIR resource.
     * TournamentApp.onCreate creates this directory if it is absent.
     */
    public static final String APP_DIR = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + res.getString(R.string.APP_DIR);
    /**
     * The file name resources are appended to APP_DIR with no separator between them. This field
     * is not final because onCreate appends a .mp4 or .3gp extension to it.
     */
    public static String VIDEO_FILE_PATH = APP_DIR + res.getString(R.string.VIDEO_FILE_PATH);
    public static final String VIDEO_FILE_THUMB_PATH = APP_DIR + res.getString(R.string.VIDEO_FILE_THUMB_NAME);
    public static final String PHOTO_FILE_PATH = APP_DIR + res.getString(R.string.PHOTO_FILE_NAME);

    public static final String AUTH_DATA_KEY = res.getString(R.string.AUTH_DATA_KEY);
    public static final String SITE_ID_KEY = res.getString(R.string.SITE_ID_KEY);
    public static final String ANNOUNCEMENT_ID_KEY = res.getString(R.string.ANNOUNCEMENT_ID_KEY);

    public static final int NOTIFICATION_SUCCESS = res.getInteger(R.integer.NOTIFICATION_SUCCESS);
    public static final int NOTIFICATION_ERROR = res.getInteger(R.integer.NOTIFICATION_ERROR);
    public static final int NOTIFICATION_WARNING = res.getInteger(R.integer.NOTIFICATION_WARNING);
    public static final int NOTIFICATION_HIDE_DELAY = res.getInteger(R.integer.NOTIFICATION_HIDE_DELAY);

    public static final int AGE_GATE = res.getInteger(R.integer.AGE_GATE_YEARS);

    public static final boolean ENABLE_LOCATION_TOOL = res.getBoolean(R.bool.ENABLE_LOCATIONS_TOOL);
    public static final String LOCATION_TOOL_DISPLAY_NAME = res.getString(R.string.LOCATION_TOOL_DISPLAY_NAME);

    static {
        // Only an exact, case-sensitive "prod" selects the production pair; any other variant
        // falls through to staging. The TournamentApp fields read here were already filled by its
        // static block, which ran when getContext() was first called for res.
        if (res.getString(R.string.SERVER_VARIANT).equals("prod")) {
            USER_SERVICE_OAUTH_IDENTIFIER = TournamentApp.USER_SERVICE_PRODUCTION_CID;
            USER_SERVICE_OAUTH_SECRET = TournamentApp.USER_SERVICE_PRODUCTION_CSEC;
        } else {
            USER_SERVICE_OAUTH_IDENTIFIER = TournamentApp.USER_SERVICE_STAGING_CID;
            USER_SERVICE_OAUTH_SECRET = TournamentApp.USER_SERVICE_STAGING_CSEC;
        }
    }
}
