/*
 * Holds the server paths as constants of one final class with a private constructor, so only these
 * instances exist. Several names share one object, which makes == hold between them. Paths may
 * carry numbered placeholders such as {0}. The static buildPath reads an endpoint's path and fills
 * those placeholders in index order from a string array.
 */
package com.dradatro.android.webservice.endpoints;

/**
 * The paths of the app server, relative to the base URL given to Webservice.initialize. A path
 * holds placeholders {0}, {1}, ... that buildPath fills. Where the code names one path in several
 * ways (the request names of Webservice, the route names of the tracking interceptor), the names
 * point at the same Endpoint.
 */
public final class Endpoint implements java.io.Serializable {

    public static final Endpoint REGISTER_USER = new Endpoint("/auth/register");
    public static final Endpoint LOGIN = new Endpoint("/auth/login");
    public static final Endpoint LOGIN_FACEBOOK = new Endpoint("/auth/login/facebook");
    /**
     * One placeholder, filled from params[0] by buildPath.
     */
    public static final Endpoint LOGIN_V2 = new Endpoint("/auth/v2/login/{0}");
    public static final Endpoint LOGOUT = new Endpoint("/auth/logout");
    public static final Endpoint RESET_PASSWORD = new Endpoint("/auth/password/reset");
    public static final Endpoint CHECK_USER_EXISTS = new Endpoint("/auth/exists");
    public static final Endpoint ME = new Endpoint("/users/me");
    /**
     * USER_DATA and UPLOAD_AVATAR both take the user as {0}; ME and DELETE_ACCOUNT use the literal
     * "me" segment instead.
     */
    public static final Endpoint USER_DATA = new Endpoint("/users/{0}");
    public static final Endpoint UPLOAD_AVATAR = new Endpoint("/users/{0}/avatar");
    public static final Endpoint DELETE_ACCOUNT = new Endpoint("/users/me/delete");
    public static final Endpoint APP_SETTINGS = new Endpoint("/settings/app");
    public static final Endpoint APP_ME = new Endpoint("/apps/me");
    public static final Endpoint REPORT_APP_EVENT = new Endpoint("/apps/events");
    public static final Endpoint REDEEM_PROMO_CODE = new Endpoint("/promotion/redeem");
    public static final Endpoint RUN_SESSION_UPLOAD = new Endpoint("/sessions/manual");
    public static final Endpoint SYNC_SESSION = new Endpoint("/sessions/sync/v2");
    public static final Endpoint GAMIFICATION = new Endpoint("/gamification");
    public static final Endpoint CONNECT_MFP = new Endpoint("/ext/mfp/connect");
    public static final Endpoint EXTERNAL_MY_FITNESS_PAL_DISCONNECT = new Endpoint("/ext/mfp/disconnect");
    public static final Endpoint FACEBOOK_POST = new Endpoint("/social/facebook/post");
    public static final Endpoint FACEBOOK_POST_V2 = new Endpoint("/social/facebook/post/v2");
    public static final Endpoint SOCIAL_MEDIA_POST = new Endpoint("/social/post");
    public static final Endpoint SHARING = new Endpoint("/social/sharing");
    public static final Endpoint LEADERBOARD_LANDING_PAGE = new Endpoint("/leaderboards/{0}");
    /**
     * Two placeholders: with params {"week", "42"} buildPath gives "/leaderboards/week/42".
     */
    public static final Endpoint LEADERBOARD_STATISTICS = new Endpoint("/leaderboards/{0}/{1}");

    // the route names of the tracking interceptor
    public static final Endpoint AUTH_LOGIN_EMAIL = LOGIN;
    /**
     * The aliases from here down reuse the objects above rather than building new ones, so each
     * alias compares equal by identity to its original.
     */
    public static final Endpoint AUTH_LOGIN_FACEBOOK = LOGIN_FACEBOOK;
    public static final Endpoint AUTH_LOGOUT = LOGOUT;
    public static final Endpoint AUTH_REGISTER_USER = REGISTER_USER;
    public static final Endpoint AUTH_RESET_PASSWORD = RESET_PASSWORD;
    public static final Endpoint AUTH_CHECK_USER_EXISTS = CHECK_USER_EXISTS;
    public static final Endpoint SETTINGS_APP = APP_SETTINGS;
    public static final Endpoint APP_EVENT_REPORT = REPORT_APP_EVENT;
    public static final Endpoint USER_ME = ME;
    public static final Endpoint USER_UPDATE_INFO = USER_DATA;
    public static final Endpoint EXTERNAL_MY_FITNESS_PAL_CONNECT = CONNECT_MFP;
    public static final Endpoint PROMO_CODE_REDEEM = REDEEM_PROMO_CODE;
    public static final Endpoint SESSION_UPLOAD_MANUAL = RUN_SESSION_UPLOAD;
    public static final Endpoint SYNC_V2 = SYNC_SESSION;
    /**
     * From here on the constants are new objects with paths of their own. They are not aliases,
     * even where a name resembles an earlier one.
     */
    public static final Endpoint SYNC_V3 = new Endpoint("/sessions/sync/v3");
    public static final Endpoint ASSET_UPLOAD = new Endpoint("/assets");
    public static final Endpoint GEOLOCATION_SEARCH_BY_NAME = new Endpoint("/geolocation/search");
    public static final Endpoint ROUTE_RATE = new Endpoint("/routes/{0}/rate");
    public static final Endpoint ROUTE_SEARCH = new Endpoint("/routes/search");
    public static final Endpoint ROUTE_SYNC = new Endpoint("/routes/sync");
    public static final Endpoint ROUTE_TRACE = new Endpoint("/routes/{0}/trace");
    public static final Endpoint ROUTE_FLAG = new Endpoint("/routes/{0}/flag");
    public static final Endpoint SESSION_ADDITIONAL_INFORMATION = new Endpoint("/sessions/{0}/additional");
    public static final Endpoint SESSION_DETAILS = new Endpoint("/sessions/{0}");
    /**
     * SESSION_DETAILS and SESSION_DETAILS_ALT are separate paths, "/sessions/{0}" and
     * "/sessions/{0}/details", so choosing one is a real choice of route.
     */
    public static final Endpoint SESSION_DETAILS_ALT = new Endpoint("/sessions/{0}/details");
    public static final Endpoint SESSION_END = new Endpoint("/sessions/{0}/end");
    public static final Endpoint SESSION_START = new Endpoint("/sessions/start");
    public static final Endpoint SESSION_SYNC_LIST = new Endpoint("/sessions/list");
    public static final Endpoint SESSION_UPDATE_LIVE_LOCATION = new Endpoint("/sessions/{0}/location");
    public static final Endpoint SESSION_LIVE_UPDATE = new Endpoint("/sessions/{0}/live");
    /**
     * Needs two params; with only one, "{1}" stays in the returned path as literal text.
     */
    public static final Endpoint SESSION_LIVE_UPDATE_ALT = new Endpoint("/sessions/{0}/live/{1}");
    public static final Endpoint SESSION_UPLOAD = new Endpoint("/sessions");
    public static final Endpoint SESSION_UPLOAD_ALT = new Endpoint("/sessions/upload");
    public static final Endpoint SOCIAL_FACEBOOK_SESSION_POST = new Endpoint("/social/facebook/sessions/{0}");
    public static final Endpoint SOCIAL_FACEBOOK_SESSION_POST_ALT = new Endpoint("/social/facebook/sessions/{0}/content");
    public static final Endpoint SOCIAL_TWITTER_SESSION_POST = new Endpoint("/social/twitter/sessions/{0}");
    public static final Endpoint SOCIAL_TWITTER_SESSION_POST_ALT = new Endpoint("/social/twitter/sessions/{0}/content");

    /**
     * Set once in the constructor and never changed, so a constant's path is fixed for the
     * process.
     */
    private final String path;

    /**
     * Private, so no code outside this class can add endpoints. Deserialization still builds fresh
     * objects that are not == to these constants; compare such objects by getPath.
     */
    private Endpoint(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The endpoint's path with {i} replaced by params[i]; params may be null.
     */
    public static String buildPath(Endpoint endpoint, String[] params) {
        // A null endpoint throws NullPointerException here.
        String path = endpoint.getPath();
        // With null params the raw path comes back with its placeholders untouched.
        if (params != null) {
            // Each index replaces every occurrence of its own placeholder. Extra params that match
            // no placeholder change nothing.
            for (int i = 0; i < params.length; i++) {
                // String.valueOf turns a null element into the text "null". Replacement runs in
                // order, so a value that itself contains "{1}" gets filled by the later param.
                path = path.replace("{" + i + "}", String.valueOf(params[i]));
            }
        }
        return path;
    }
}
