/*
 * Builds signed HTTP requests for the server's REST endpoints and hands each one to RequestQueue,
 * keeping all configuration in static fields shared by every caller. initialize must run first: it
 * fills in the app key, session secret, base URL and device fields that buildHeaders and
 * createRequest read for every request. A typical call builds headers, serializes the request
 * entity with Gson, wraps the caller's WebServiceCallback in a ResponseCallback that parses the
 * reply through the Converter, and enqueues the result. Flows that need a login either enqueue the
 * follow-up request from the login callback or attach it as the login request's parent. Failures
 * are reported through the callback's onError, using the HTTP result code or the local codes -7,
 * -8 and -9.
 */
package com.dradatro.android.webservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import at.dradatro.server.comm.resources.data.appevents.ReportAppEventRequest;
import at.dradatro.server.comm.resources.data.auth.CheckUserExistRequest;
import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;
import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.auth.ResetPasswordRequest;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Request;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;
import at.dradatro.server.comm.resources.data.ext.mfp.ConnectMfpRequest;
import at.dradatro.server.comm.resources.data.ext.mfp.ConnectMfpResponse;
import at.dradatro.server.comm.resources.data.gamification.GamificationRequest;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponse;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeRequest;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.settings.AppSettings;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaRequest;
import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostActivityRequest;
import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionUploadRequest;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionUploadResponse;
import at.dradatro.server.comm.resources.data.sportsession.v2.SyncSessionRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.SyncSessionResponse;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardLandingPageStatisticsRequest;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardLandingPageStatisticsResponse;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsRequest;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsResponse;
import at.dradatro.server.comm.resources.data.user.MeRequest;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UploadAvatarRequest;
import at.dradatro.server.comm.resources.data.user.UploadAvatarResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradatro.android.webservice.callbacks.RequestHandle;
import com.dradatro.android.webservice.callbacks.ResponseCallback;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;
import com.dradatro.android.webservice.endpoints.Endpoint;
import com.dradatro.android.webservice.exceptions.DradatroFacebookException;
import com.dradatro.android.webservice.util.HexEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access to the REST web services. Before calling the other methods the Webservice has to be
 * initialized with the application's session secret and the user's rtLoginUserRequest or fbLoginUserRequest.
 * The respective Webservice Requests are:
 * <br/>  -  {@link RegisterUserRequest}
 * <br/>  -  {@link LoginUserRequest} OR {@link LoginFacebookUserRequest}
 * <br/>  -  {@link UploadAvatarRequest}
 */
public final class Webservice
{
    /**
     * Status codes of a redeem promo code response that are reported as errors.
     */
    private static final Integer[] errorStatusCodes = {1, 2, 3};

    /**
     * Backs formatDate, so this is the text sent as X-Date and hashed into the full auth token.
     * Its time zone becomes UTC only once initialize runs. Before that it formats in
     * SimpleDateFormat's default zone. The seconds resolution means two requests built within the
     * same second carry the same X-Date and auth token.
     */
    private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);

    /**
     * Backs formatUtcDate, which buildBasicHeaders uses. It differs from dateTimeFormat only in
     * its dash-separated date part, and in the " UTC" suffix that formatUtcDate appends to its
     * output.
     */
    private static final DateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Stored converter for the account login. createLoginRequest prefers it over fbLoginRequest
     * when both are set. loginUser, initialize and setRtLoginRequest replace it, and a successful
     * logout clears it.
     */
    private static Converter<LoginUserRequest, LoginUserResponse> rtLoginRequest;

    /**
     * Stored converter for the social login. createLoginRequest uses it only when rtLoginRequest
     * is null.
     */
    private static Converter<LoginFacebookUserRequest, LoginUserResponse> fbLoginRequest;

    /**
     * Replaced by initialize and setHooks. Because the field is public, code outside this class
     * can also swap it directly.
     */
    public static WebserviceHooks hooks = null;

    /**
     * Read by every Logger method at call time, so a change takes effect for the next log call.
     */
    private static boolean enableLogging = true;

    /**
     * Sent as X-Device-Token and used as the fallback udid in reportAppEvent. initialize sets it
     * from the udid argument or, with READ_PHONE_STATE granted, from TelephonyManager. Otherwise
     * it keeps its earlier value.
     */
    private static String deviceToken = "";

    private static String deviceVendor = "";

    private static String deviceName = "";

    private static String deviceFirmware = "";

    private static String screenPixels = "";

    private static String appVersion = "";

    /**
     * X-Customization-Token is sent only while this is non-null. initialize overwrites it only
     * with a non-null argument, so only setCustomizationToken(null) can remove it.
     */
    private static String customizationToken = null;

    /**
     * Expected to hold the network type, MCC and MNC in that order. formatCarrier turns it into
     * the X-Carrier header and yields an empty string when fewer than three entries are present.
     */
    private static String carrierInfo[] = new String[] { };

    /**
     * Every endpoint URL is this prefix plus the path from Endpoint.buildPath, so it must be set
     * by initialize before any request is built.
     */
    private static String baseUrl = "";

    /**
     * Null means no session. setSessionToken maps an empty string to null as well, so callers such
     * as uploadUserData and loginUser only need a null check.
     */
    private static String sessionToken = null;

    /**
     * Only has an effect on headers when checkEnabled is false. See buildHeaders.
     */
    private static boolean tampered = false;

    private static boolean checkEnabled = true;

    /**
     * Created lazily by getSha1Digest and reused for every auth token. sha1Hex is synchronized
     * because this one instance holds state between reset, update and digest.
     */
    private static MessageDigest sha1Digest = null;

    /**
     * Starts as the package name in initialize and is replaced by the APP_KEY manifest meta-data
     * when that exists. It goes into X-App-Key and into both auth token hashes.
     */
    private static String appKey = "";

    /**
     * Mixed into the SHA-1 auth token between the app key and the date, so the server can check a
     * token only if it holds the same secret.
     */
    private static String sessionSecret = "";

    private static boolean initialized = false;

    private static RequestHandle requestQueue;

    private static boolean ready = true;

    private static int counter = 0;

    /**
     * Selects which external account a login-v2 call goes to. Every constant uses the same
     * endpoint, and constants differ only in the path parameter passed to Endpoint.buildPath.
     */
    public enum LoginV2Provider
    {
        Dradatro, Facebook, Google, Docomo, Jawbone;

        /**
         * Returns LOGIN_V2 for every constant, so loginV2 and deleteLoginV2 always reach the same
         * endpoint, once with POST and once with DELETE.
         */
        private Endpoint getService()
        {
            return Endpoint.LOGIN_V2;
        }

        /**
         * Maps the constant to the string the server expects in the path. For example, Google
         * yields "google_plus". The switch covers all five constants, so the one-element array
         * never holds null.
         */
        private String[] getServiceParameter()
        {
            String parameter = null;
            switch (this)
            {
                case Docomo:
                    parameter = "docomo";
                    break;
                case Facebook:
                    parameter = "facebook";
                    break;
                case Google:
                    parameter = "google_plus";
                    break;
                case Jawbone:
                    parameter = "jawbone";
                    break;
                case Dradatro:
                    parameter = "dradatro";
                    break;
            }

            return new String[] { parameter };
        }
    }

    /**
     * Invoked when the queue's worker stops. It releases the held RequestHandle and clears the
     * field. The null check makes repeated stop notifications harmless, because only the first one
     * releases.
     */
    private static final RequestQueue.QueueCallback cleanupListener =
            new RequestQueue.QueueCallback()
            {
                @Override
                public void onWorkerStopped()
                {
                    if (requestQueue != null)
                    {
                        requestQueue.release();
                        requestQueue = null;
                    }
                }
            };

    private static AtomicBoolean loginInProgress = new AtomicBoolean(false);

    private static AtomicBoolean uploadInProgress = new AtomicBoolean(false);

    private static AtomicBoolean syncInProgress = new AtomicBoolean(false);

    /**
     * Routes every diagnostic message of this class to android.util.Log, passing the tag and
     * message through unchanged.
     */
    public static class Logger
    {
        /**
         * Every Logger method writes only while logging is enabled, which it is by default.
         * setLoggingEnabled(false) silences them all.
         */
        public static void error(String tag, String message, Throwable throwable)
        {
            if (enableLogging)
            {
                Log.e(tag, message, throwable);
            }
        }

        public static void error(String tag, String message)
        {
            if (enableLogging)
            {
                Log.e(tag, message);
            }
        }

        public static void debug(String tag, String message)
        {
            if (enableLogging)
            {
                Log.d(tag, message);
            }
        }

        public static void info(String tag, String message)
        {
            if (enableLogging)
            {
                Log.i(tag, message);
            }
        }
    }

    /**
     * Changes a static flag, so it silences or re-enables logging for all Logger calls in the
     * process, not just one caller's.
     */
    public static void setLoggingEnabled(boolean enabled)
    {
        enableLogging = enabled;
    }

    /**
     * initialize the webservice class (only one time)
     *
     * @param context app context to retrieve device values from
     * @param baseUrl
     *            webservice base url
     * @param sessionSecret
     *            application's session secret
     * @param rtLoginUserRequest
     *            login user data required for requests (set this or fb request to null)
     * @param fbLoginUserRequest
     *            login user data required for requests (set this or rt request to null)
     * @param deviceVendorName
     *            the device's vendor name
     * @param deviceBrandName
     *            the device's model name
     * @param deviceOsVersion
     *            the device's firmware version
     * @param networkInfo
     *            the device's MCC and MNC and (gsm or something like it)
     * @param webserviceHooks
     *            optional parameter to provide a class implementing Webservicehooks
     * @param screenPixelValues
     *            the screen pixel values
     * @param udid
     *            the optional udid
     */
    public static void initializeWithDefaults(Context context, String baseUrl, String sessionSecret, Converter<LoginUserRequest, LoginUserResponse> rtLoginUserRequest, Converter<LoginFacebookUserRequest, LoginUserResponse> fbLoginUserRequest, String deviceVendorName, String deviceBrandName, String deviceOsVersion, String[] networkInfo, WebserviceHooks webserviceHooks, String screenPixelValues, String udid)
    {
        // Passes null as the customization token. Because initialize ignores a null token, any
        // token set earlier stays in place instead of being cleared.
        initialize(context, baseUrl, sessionSecret, rtLoginUserRequest, fbLoginUserRequest, deviceVendorName, deviceBrandName, deviceOsVersion, networkInfo, null, webserviceHooks, screenPixelValues, udid);
    }

    /**
     * Initialize the webservice class (should be called only once).
     *
     * @param context app context to retrieve udid from
     * @param baseUrl
     *            webservice base url
     * @param sessionSecret
     *            application's session secret
     * @param rtLoginUserRequest
     *            login user data required for requests (set this or fb request to null)
     * @param fbLoginUserRequest
     *            login user data required for requests (set this or rt request to null)
     * @param deviceVendorName
     *            the device's vendor name
     * @param deviceBrandName
     *            the device's model name
     * @param deviceOsVersion
     *            the device's firmware version
     * @param networkInfo
     *            the device's MCC and MNC and (gsm or something like it)
     * @param customizationToken
     *            the customization token associated with the current customization
     * @param webserviceHooks
     *            optional parameter to provide a class implementing Webservicehooks
     * @param screenPixelValues
     *            the screen pixel values
     * @param udid
     *            the optional udid, use getDeviceToken() to retrieve the actual udid
     */
    public static void initialize(Context context,
                                  String baseUrl,
                                  String sessionSecret,
                                  Converter<LoginUserRequest, LoginUserResponse> rtLoginUserRequest,
                                  Converter<LoginFacebookUserRequest, LoginUserResponse> fbLoginUserRequest,
                                  String deviceVendorName,
                                  String deviceBrandName,
                                  String deviceOsVersion,
                                  String[] networkInfo,
                                  String customizationToken,
                                  WebserviceHooks webserviceHooks,
                                  String screenPixelValues,
                                  String udid)
    {
        // The queue is initialized first so that it is ready before any request method enqueues
        // work. It happens even if the package lookups below fail.
        RequestQueue.initialize(context);

        try
        {
            // Set before the lookups so that getPackageInfo has a name to query. It also serves as
            // the fallback app key when no APP_KEY meta-data exists.
            Webservice.appKey = context.getApplicationInfo().packageName;

            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(Webservice.appKey, PackageManager.GET_META_DATA);
            // versionName is sent as X-App-Version after the suffix handling below.
            Webservice.appVersion = packageInfo.versionName;

            // strip away everything from the first @ sign on
            if (Webservice.appVersion.contains("@"))
            {
                // Everything from the first "@" to the end is cut off. For example, "abc@def"
                // takes the substring "@def", and the replace leaves "abc". The replaced text
                // contains the first "@", so it can only match once.
                String postAtSignString = Webservice.appVersion.substring(Webservice.appVersion.indexOf("@"));
                Webservice.appVersion = Webservice.appVersion.replace(postAtSignString, "");
            }
            PackageItemInfo itemInfo =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // metaData is null when the manifest declares no meta-data, so the check avoids a
            // NullPointerException. In that case the package name stays the app key.
            String ak = itemInfo.metaData != null ? itemInfo.metaData.getString("APP_KEY") : null;
            if (ak != null)
            {
                Webservice.appKey = ak;
            }

            // This assignment comes after the package lookups inside the try. A
            // NameNotFoundException therefore skips it, and the secret keeps its earlier value.
            Webservice.sessionSecret = sessionSecret;
        }
        catch (IndexOutOfBoundsException ex)
        {
            // Both failures are only logged. Initialization continues with the device and URL
            // fields below, so requests can still be built with whatever app key and version were
            // reached.
            Logger.error("WebService", "WebService, initWs, indexoutOfBoundsEx", ex);
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            Logger.error("WebService", "WebService, initWs, nameNotFoundEx", ex);
        }

        // if no device id is given use the real UDID
        if (udid == null)
        {
            // getDeviceId needs READ_PHONE_STATE, so it is called only when that permission is
            // granted. Without it, deviceToken keeps its earlier value. A null device id is
            // tolerated because buildHeaders then omits X-Device-Token.
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                Webservice.deviceToken = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        }
        else
        {
            // An explicit udid takes priority over the hardware id. getDeviceToken returns
            // whichever value ended up here.
            Webservice.deviceToken = udid;
        }

        Webservice.deviceVendor = deviceVendorName;
        Webservice.deviceName = deviceBrandName;
        Webservice.deviceFirmware = deviceOsVersion;
        // The array is stored by reference as given. formatCarrier reads its first three entries
        // when each header set is built.
        Webservice.carrierInfo = networkInfo;
        Webservice.screenPixels = screenPixelValues;
        Webservice.baseUrl = baseUrl;

        // Only a non-null token overwrites the current one. Passing null here keeps a token set
        // earlier through setCustomizationToken.
        if (customizationToken != null)
        {
            Webservice.customizationToken = customizationToken;
        }
        Webservice.rtLoginRequest = rtLoginUserRequest;
        Webservice.fbLoginRequest = fbLoginUserRequest;
        hooks = webserviceHooks;

        // Both formats are static and shared, so switching them to UTC here affects every X-Date
        // and auth token built afterwards.
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Builds the standard header set for one request at the moment of the call. One Date instance
     * feeds both X-Date and the auth token, so the server can rebuild the hash from the header it
     * receives.
     */
    public static Hashtable<String, String> buildHeaders()
    {
        Date datetime = new Date();
        // Hashtable rejects null values, so every unconditional put below requires its field to be
        // non-null. For example, initialize must not receive null device names. That is why
        // deviceToken and customizationToken are checked before they are added.
        Hashtable<String, String> headers = new Hashtable<String, String>();
        headers.put("X-App-Key", appKey);
        headers.put("X-App-Version", appVersion);
        headers.put("X-Date", formatDate(datetime));
        headers.put("X-Auth-Token", createAuthToken(datetime));
        headers.put("X-Device-Vendor", deviceVendor);
        headers.put("X-Device-Name", deviceName);
        headers.put("X-Device-Firmware", deviceFirmware);
        headers.put("X-Carrier", formatCarrier(carrierInfo));
        headers.put("X-Screen-Pixels", screenPixels);
        // Language in lower case and country in upper case, joined by a dash. An English locale
        // for the United States gives "en-US". A locale without a country gives just the language
        // and a trailing dash.
        headers.put("X-Locale", Locale.getDefault().getLanguage().toLowerCase(Locale.US) + "-" + Locale.getDefault().getCountry().toUpperCase(Locale.US));

        // The X-App-Info marker is added only when setTampered(true) was called and checking was
        // turned off with setCheckEnabled(false). With the default checkEnabled of true, the
        // header never appears.
        if (tampered && !checkEnabled)
        {
            headers.put("X-App-Info", "Cr4cked");
        }

        if (deviceToken != null)
        {
            headers.put("X-Device-Token", deviceToken);
        }

        if (customizationToken != null)
        {
            headers.put("X-Customization-Token", customizationToken);
        }

        return headers;
    }

    /**
     * Returns a smaller header set with only app key, version, date and token. It uses the UTC
     * variants, so X-Date ends in " UTC" and the token hashes that same string.
     */
    public static Hashtable<String, String> buildBasicHeaders()
    {
        Date datetime = new Date();
        Hashtable<String, String> headers = new Hashtable<String, String>();
        headers.put("X-App-Key", appKey);
        headers.put("X-App-Version", appVersion);
        headers.put("X-Date", formatUtcDate(datetime));
        headers.put("X-Auth-Token", createUtcAuthToken(datetime));

        return headers;
    }

    private static String getBaseUrl()
    {
        return Webservice.baseUrl;
    }

    /**
     * Returns null only for a null date. buildHeaders always passes a fresh Date, so the X-Date
     * put into the Hashtable never gets null.
     */
    public static String formatDate(Date date)
    {
        // null date
        if (date == null)
        {
            return null;
        }

        return dateTimeFormat.format(date);
    }

    public static String formatUtcDate(Date date)
    {
        // null date
        if (date == null)
        {
            return null;
        }

        // The result looks like the dash-separated date, a space, the time, and then " UTC".
        // createUtcAuthToken hashes exactly this text, suffix included.
        return utcDateFormat.format(date) + " UTC";
    }

    /**
     * Returns the current session token.
     *
     * @return the current session token or null.
     */
    public static String getSessionToken()
    {
        return sessionToken;
    }

    /**
     * Set the current session to the given value.
     *
     * @param token
     *            the session token to be set.
     */
    public static void setSessionToken(String token)
    {
        // Null and the empty string both clear the session, so an empty token from the server
        // never counts as logged in.
        if (token != null && !token.equals(""))
        {
            sessionToken = token;
        }
        else
        {
            sessionToken = null;
        }
    }

    /**
     * Create a new authToken for using with xAuthTokens
     *
     * @param date the same date needs to be send in formatDate(Date) as xDate header param
     */
    private static String createAuthToken(Date date)
    {
        // authToken = sha1("--" + appKey + "--" + sessionSecret + "--" + xdate + "--")
        String xdate = formatDate(date);
        // The hashed date must be identical to the X-Date value. Both come from formatDate on the
        // same Date, which is why buildHeaders passes its one instance to both.
        return sha1Hex(new StringBuilder().append("--").append(appKey).append("--").append(sessionSecret).append("--")
                .append(xdate).append("--").toString());
    }

    private static String createUtcAuthToken(Date date)
    {
        // authToken = sha1("--" + appKey + "--" + sessionSecret + "--" + xdate + "--")
        String xdate = formatUtcDate(date);
        // Same layout as createAuthToken, but hashed over formatUtcDate's text, matching the
        // X-Date that buildBasicHeaders sends.
        return sha1Hex(new StringBuilder().append("--").append(appKey).append("--").append(sessionSecret)
                .append("--").append(xdate).append("--").toString());
    }

    /**
     * Returns a hex formatted sha1 hash from the given string.
     */
    private static synchronized String sha1Hex(String sData)
    {
        // Returns an empty string if UTF-8 encoding fails, so a request would then carry an empty
        // auth token rather than no header.
        String result = "";

        try
        {
            byte[] data = sData.getBytes("UTF8");
            // reset clears any leftover state in the shared digest before the new input is fed in.
            // The method's synchronization keeps another thread from interleaving its update
            // between these calls.
            getSha1Digest().reset();
            getSha1Digest().update(data);
            result = HexEncoder.encode(getSha1Digest().digest());
        }
        catch (UnsupportedEncodingException ex)
        {
            Logger.error("WebService", "WebService::authToken, unsupportedEncodingEx", ex);
        }

        return result;
    }

    // ----------------------
    // --- Registry Stuff ---
    // ----------------------

    /**
     * register a new account
     *
     * @param request - the Webservice Request containing the user information for create a new account, for further details see {@link RegisterUserRequest}
     * @param callback - the callback class to be called after the request is finished
     */
    public static void registerUser(final Converter<RegisterUserRequest, RegisterUserResponse> request, final WebServiceCallback callback)
    {
        // With a null request or callback the method returns without notifying anyone, because
        // there is no callback to report to or nothing to send.
        if (request == null || callback == null)
        {
            return;
        }

        String method = "POST";
        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");
        ResponseCallback wrapCallback = new ResponseCallback()
        {
            @Override
            public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
            {
                Logger.debug("WebService", "registerUser::onSuccess");
                // The converter decides how the body is read. A null result, for an empty body or
                // a parse failure, is reported as error -9 instead of a success with no data.
                RegisterUserResponse response = request.parse(data);

                if (response == null)
                {
                    callback.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                }
                else
                {
                    callback.onSuccess(httpStatusCode, response);
                }
            }

            @Override
            public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
            {
                Logger.error("WebService", "registerUser::onError", ex);
                callback.onError(resultCode, ex, data);
            }
        };

        // createRequest serializes request.encode() to JSON and prefixes the base URL. The queue
        // then sends it asynchronously, and wrapCallback runs when the answer arrives.
        PendingRequest pr = createRequest(request.encode(), Endpoint.REGISTER_USER, null, method, headers, wrapCallback);
        RequestQueue.enqueue(pr);
    }

    /**
     * Login user.
     *
     * @param callback the callback to be called after the login is finished
     */
    public static void loginUser(Converter<LoginUserRequest, LoginUserResponse> rtRequest, Converter<LoginFacebookUserRequest, LoginUserResponse> fbRequest, final WebServiceCallback callback)
    {
        // The stored converters are replaced only if at least one argument is non-null. Both
        // fields are assigned together, so passing only an account login clears a stored social
        // login. Passing both null reuses what is stored.
        if (rtRequest != null || fbRequest != null)
        {
            rtLoginRequest = rtRequest;
            fbLoginRequest = fbRequest;
        }

        // Error 402 is raised only when nothing is stored and there is no session token either.
        // With a token but no stored converters, execution continues and createLoginRequest
        // returns null, which yields -7 below.
        if (rtLoginRequest == null && fbLoginRequest == null && getSessionToken() == null)
        {
            callback.onError(402, null, "rt and fb login credentials are null!");
            return;
        }

        ResponseCallback wrapCallback = new ResponseCallback()
        {
            @Override
            public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
            {
                Logger.debug("WebService", "Login Succeed!");
                LoginUserResponse response = null;
                // The parser is chosen from the stored fields when the response arrives, with the
                // account login first, matching createLoginRequest's choice. If the fields were
                // changed in between, a different converter may parse the body.
                if (rtLoginRequest != null)
                {
                    response = rtLoginRequest.parse(data);
                }
                else if (fbLoginRequest != null)
                {
                    response = fbLoginRequest.parse(data);
                }
                else
                {
                    callback.onError(-9, new Exception("facebookLogin and rtLogin are null, unable to parse response."), "facebookLogin and rtLogin are null, unable to parse response.");
                    return;
                }

                if (response == null)
                {
                    callback.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                }
                else
                {
                    callback.onSuccess(httpStatusCode, response);
                }
            }

            @Override
            public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
            {
                Logger.error("WebService", "Login Failed!", ex);
                callback.onError(resultCode, ex, data);
            }
        };

        // A null pending request means neither converter is stored. The caller then gets -7 with
        // null exception and data.
        PendingRequest pr = createLoginRequest(wrapCallback);
        if (pr == null)
        {
            callback.onError(-7, null, null);
            return;
        }
        RequestQueue.enqueue(pr);
    }

    /**
     * Sends to the single login-v2 endpoint with the provider's parameter in the path. The
     * provider must be non-null because getService is called on it. A null request or callback
     * returns silently.
     */
    public static void loginV2(LoginV2Provider provider, final Converter<LoginV2Request, LoginV2Response> request, final WebServiceCallback callback)
    {
        if (request == null || callback == null)
        {
            return;
        }

        String method = "POST";
        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");
        ResponseCallback wrapCallback = new ResponseCallback()
        {
            @Override
            public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
            {
                Logger.debug("WebService", "loginV2::onSuccess");
                LoginV2Response response = request.parse(data);

                if (response == null)
                {
                    callback.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                }
                else
                {
                    callback.onSuccess(httpStatusCode, response);
                }
            }

            @Override
            public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
            {
                Logger.error("WebService", "loginV2::onError", ex);
                callback.onError(resultCode, ex, data);
            }
        };

        PendingRequest pr = createRequest(request.encode(), provider.getService(), provider.getServiceParameter(), method, headers, wrapCallback);
        RequestQueue.enqueue(pr);
    }

    /**
     * No null checks are made here. The parsed response goes to onSuccess as is, so a failed parse
     * reaches the caller as a success with a null response instead of error -9.
     */
    public static void getMe(final Converter<MeRequest, MeResponse> request, final WebServiceCallback callback)
    {
        String method = "POST";
        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");
        ResponseCallback wrapCallback = new ResponseCallback()
        {
            @Override
            public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
            {
                Logger.debug("WebService", "Login Succeed, get ME succeed");
                MeResponse response = request.parse(data);
                callback.onSuccess(httpStatusCode, response);
            }

            @Override
            public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
            {
                Logger.error("WebService", "Login Succeed, get ME failed", ex);
                callback.onError(resultCode, ex, data);
            }
        };

        PendingRequest pr = createRequest(request.encode(), Endpoint.ME, null, method, headers, wrapCallback);
        RequestQueue.enqueue(pr);
    }

    /**
     * Builds a login request from the stored rt or fb login request, or returns null if neither is set.
     */
    static PendingRequest createLoginRequest(ResponseCallback callback)
    {
        // When both converters are stored, the account login wins and goes to LOGIN, otherwise the
        // social login goes to LOGIN_FACEBOOK. Headers are built now, so the auth token's
        // timestamp is from creation time, not from when the queue sends it. Returns null when
        // neither is stored.
        boolean rt = rtLoginRequest != null;
        boolean fb = fbLoginRequest != null;
        PendingRequest pr = null;

        if (rt || fb)
        {
            Endpoint service = rt ? Endpoint.LOGIN : Endpoint.LOGIN_FACEBOOK;
            String method = "POST";
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            Object request = rt ? rtLoginRequest.encode() : fbLoginRequest.encode();

            pr = createRequest(request, service, null, method, headers, callback);
        }

        return pr;
    }

    /**
     * The response body is ignored. Success always reaches the caller with a null response.
     */
    public static void resetPassword(final Converter<ResetPasswordRequest, Void> request, final WebServiceCallback callback)
    {
        String method = "POST";
        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");
        ResponseCallback wrapCallback = new ResponseCallback()
        {
            @Override
            public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
            {
                Logger.debug("WebService", "Reset Password Succeed!");
                callback.onSuccess(httpStatusCode, null);
            }

            @Override
            public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
            {
                Logger.error("WebService", "Reset Password Failed!", ex);
                callback.onError(resultCode, ex, data);
            }
        };

        PendingRequest pr = createRequest(request.encode(), Endpoint.RESET_PASSWORD, null, method, headers, wrapCallback);
        RequestQueue.enqueue(pr);
    }

    /**
     * updates additional profile information of a user. Logs in first if there is no session token.
     *
     * @param request - the Webservice Request containing the user information for updating account profile information, for further details see {@link UserData}
     * @param callback - the callback class to be called after the request is finished
     */
    public static void uploadUserData(final Converter<UserData, Void> request, final WebServiceCallback callback)
    {
        // A null request is ignored silently. With a session token the upload goes out directly.
        // Without one, a login request is sent first and the upload is queued from its success
        // callback.
        if (request == null)
        {
            return;
        }

        if (getSessionToken() != null)
        {
            String method = "POST";
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            ResponseCallback wrapCallback = new ResponseCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    Logger.debug("WebService", "uploadUserData, userData upload successfull");
                    callback.onSuccess(httpStatusCode, null);
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    Logger.error("WebService", "uploadUserData, userData upload error", ex);
                    callback.onError(resultCode, ex, data);
                }

            };

            // encode() is called twice, once for the JSON body and once for the id placed in the
            // endpoint path, so both must describe the same user.
            PendingRequest pr = createRequest(request.encode(), Endpoint.USER_DATA, new String[] { String.valueOf(request.encode().getId()) }, method, headers, wrapCallback);
            RequestQueue.enqueue(pr);
        }
        else
        {
            // The login callback gates the upload. The upload is only built after the login answer
            // parses into a LoginUserResponse, so a failed login never sends the user data.
            ResponseCallback wrapCallback = new ResponseCallback()
            {

                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    Logger.debug("WebService", "uploadUserData, login successfull");

                    // The body is parsed with Gson into LoginUserResponse directly rather than
                    // through a converter, because this branch has none for the login. A null
                    // result stops the flow with -9.
                    LoginUserResponse response = parseJson(data, LoginUserResponse.class);

                    if (response == null)
                    {
                        callback.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                    }
                    else
                    {
                        String method = "POST";
                        // Fresh headers are built here so the upload's X-Date and auth token
                        // reflect the time after login rather than the time of the original call.
                        Hashtable<String, String> uploadHeaders = buildHeaders();
                        uploadHeaders.put("content-type", "application/json");

                        ResponseCallback wrapCallback = new ResponseCallback()
                        {
                            @Override
                            public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                            {
                                Logger.debug("WebService", "uploadUserData, userData upload successfull");
                                callback.onSuccess(httpStatusCode, null);
                            }

                            @Override
                            public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                            {
                                Logger.error("WebService", "uploadUserData, userData upload error", ex);
                                callback.onError(resultCode, ex, data);
                            }
                        };

                        PendingRequest uploadPR = createRequest(request.encode(), Endpoint.USER_DATA, new String[] { String.valueOf(request.encode().getId()) }, method, uploadHeaders, wrapCallback);
                        RequestQueue.enqueue(uploadPR);
                    }
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    Logger.error("WebService", "uploadUserData::login onError", ex);
                    callback.onError(resultCode, ex, data);
                }
            };

            // Without a stored login converter no login can be sent, so the caller gets -7 and
            // nothing is enqueued.
            PendingRequest pr = createLoginRequest(wrapCallback);
            if (pr == null)
            {
                callback.onError(-7, null, null);
                return;
            }
            RequestQueue.enqueue(pr);
        }
    }

    public static void getAppSettings(final Converter<Void, AppSettings> request, final WebServiceCallback callback)
    {
        if (request == null)
        {
            return;
        }

        // Built directly instead of through createRequest because a GET has no JSON body. The
        // pending request below is created with null data rather than an empty string.
        String url = getBaseUrl() + Endpoint.buildPath(Endpoint.APP_SETTINGS, null);
        String method = "GET";
        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");
        ResponseCallback wrapCallback = new ResponseCallback()
        {
            @Override
            public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
            {
                Logger.debug("WebService", "getAppSettings::onSuccess");
                AppSettings response = request.parse(data);

                if (response == null)
                {
                    callback.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                }
                else
                {
                    callback.onSuccess(httpStatusCode, request.parse(data));
                }
            }

            @Override
            public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
            {
                Logger.error("WebService", "getAppSettings::onError", ex);
                callback.onError(resultCode, ex, data);
            }
        };

        PendingRequest pr = new PendingRequest(url, method, headers, null, wrapCallback);
        RequestQueue.enqueue(pr);
    }

    /**
     * Checks if the given url (url parameter) points to one of the login endpoints.
     *
     * @param url
     *            the url to be checked.
     * @return true if the url is a login url, false otherwise.
     */
    public static boolean isKnownEndpointUrl(String url)
    {
        // LOGIN and LOGIN_FACEBOOK must end the URL. For LOGIN_V2 the "{0}" placeholder is removed
        // and a contains check is used, so a URL with any provider string filled into that spot
        // still matches. The url must be non-null.
        return url.endsWith(Endpoint.LOGIN.getPath())
                || url.endsWith(Endpoint.LOGIN_FACEBOOK.getPath())
                || url.contains(Endpoint.LOGIN_V2.getPath().replace("{0}", ""));
    }

    /**
     * Sends a logout request; on success the stored login requests and the session token are cleared.
     * The given callback is not called.
     */
    public static void logout(final WebServiceCallback callback)
    {
        // The request has no body, so createRequest sends an empty string. On success both stored
        // login converters and the session token are cleared, which makes a later loginUser with
        // null arguments fail with 402. On error all state is kept.
        PendingRequest pr = createRequest(null, Endpoint.LOGOUT, null, "POST", buildHeaders(), new ResponseCallback()
        {

            @Override
            public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
            {
                Logger.error("LUG", "logout: onsuccess: " + httpStatusCode + ", resp: " + data);
                setRtLoginRequest(null);
                setFbLoginRequest(null);
                setSessionToken(null);
            }

            @Override
            public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
            {
                Logger.error("LUG", "logout: onError: " + resultCode + ", resp: " + data, ex);
            }
        });

        RequestQueue.enqueue(pr);
    }

    // ----------------------
    // --- Promo Code ---
    // ---------------------

    public static void redeemPromoCode(final Converter<RedeemPromoCodeRequest, RedeemPromoCodeResponse> request, boolean skipLogin, final WebServiceCallback callback)
    {
        // Stays null when skipLogin is true or when no login converter is stored. Either way the
        // redeem request is then enqueued directly at the end.
        PendingRequest loginPR = null;

        if (request != null)
        {

            RedeemPromoCodeRequest redeemRequest = request.encode();
            String method = "POST";

            // These headers are built now, so when the redeem request runs after a login, it still
            // carries this call's X-Date and auth token.
            Hashtable<String, String> redeemRequestHeaders = buildHeaders();
            redeemRequestHeaders.put("content-type", "application/json");

            ResponseCallback wrapCallback = new ResponseCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    Logger.debug("WebService", "redeemPromo succeed");
                    RedeemPromoCodeResponse response = request.parse(data);

                    if (response == null)
                    {
                        callback.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                    }
                    else
                    {
                        // Error statuses listed in errorStatusCodes turn a successful HTTP answer
                        // into onError, with that status as result code and null exception and
                        // data. For example, a status of 2 calls onError(2, null, null). Other
                        // statuses, or none, count as success.
                        Integer resStatConst = response.getStatusCode();
                        if (resStatConst != null)
                        {
                            for (Integer errCode : errorStatusCodes)
                            {
                                if (resStatConst == errCode)
                                {
                                    callback.onError(errCode, null, null);
                                    return;
                                }
                            }
                        }

                        callback.onSuccess(httpStatusCode, response);
                    }
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    Logger.error("WebService", "redeemPromo onError", ex);
                    callback.onError(resultCode, ex, data);
                }
            };

            final PendingRequest redeemPR = createRequest(redeemRequest, Endpoint.REDEEM_PROMO_CODE, null, method, redeemRequestHeaders, wrapCallback);

            // The redeem request is only enqueued from the login success callback. A failed login
            // reports its own error and the redeem is never sent.
            if (!skipLogin)
            {
                ResponseCallback loginWrapCallback = new ResponseCallback()
                {
                    @Override
                    public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                    {
                        Logger.debug("WebService", "redeemPromo login succeed");
                        RequestQueue.enqueue(redeemPR);
                    }

                    @Override
                    public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                    {
                        Logger.error("WebService", "redeemPromo login failed", ex);
                        callback.onError(resultCode, ex, data);
                    }
                };

                loginPR = createLoginRequest(loginWrapCallback);
                RequestQueue.enqueue(loginPR);
            }

            if (loginPR == null)
            {
                RequestQueue.enqueue(redeemPR);
            }
        }
    }

    /**
     * Report app events.
     * @param request parameters containing all app event data
     */

    public static void reportAppEvent(final Converter<ReportAppEventRequest, Void> request, final WebServiceCallback callback)
    {
        if (request != null)
        {
            String method = "POST";
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            ReportAppEventRequest appEventRequest = request.encode();

            // A missing or empty udid in the event is filled in on the encoded object with the
            // stored device token before serialization. A udid supplied by the caller is kept.
            if (appEventRequest.getUdid() == null || appEventRequest.getUdid().length() < 1)
            {
                appEventRequest.setUdid(deviceToken);
            }

            ResponseCallback wrapCallback = new ResponseCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    Logger.debug("WebService", "reportAppEvent succeed!");
                    callback.onSuccess(httpStatusCode, null);
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    Logger.error("WebService", "reportAppEvent failed", ex);
                    callback.onError(resultCode, ex, data);
                }

            };

            PendingRequest rq = createRequest(appEventRequest, Endpoint.REPORT_APP_EVENT, null, method, headers, wrapCallback);
            RequestQueue.enqueue(rq);
        }
    }

    /**
     * Upload an avatar image for the user belonging to given userPid
     *
     * @param userPid the user's id
     * @param request the upload request containing the image file
     * @param callback the callback to be called after the upload is finished
     */
    public static void uploadAvatar(long userPid, final Converter<UploadAvatarRequest, UploadAvatarResponse> request, final WebServiceCallback callback)
    {
        // Headers are built before the null check, so they are built even when a null request
        // makes the method do nothing.
        Hashtable<String, String> headers = buildHeaders();

        if (request != null)
        {
            String url = getBaseUrl() + Endpoint.buildPath(Endpoint.UPLOAD_AVATAR, new String[] { String.valueOf(userPid) });

            Hashtable<String, String> parameters = new Hashtable<String, String>();
            ResponseCallback wrapCallback = new ResponseCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    // The parsed response is handed on without a null check, and this upload adds
                    // no logging in either callback.
                    callback.onSuccess(httpStatusCode, request.parse(data));
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    callback.onError(resultCode, ex, data);
                }
            };

            UploadAvatarRequest entity = request.encode();
            // The image comes from the request's File. It is sent as a multipart part named
            // "avatar" with type image/jpeg, alongside an empty parameter table.
            Uri uri = Uri.fromFile(entity.getFile());

            MultipartRequest pr = new MultipartRequest(url, "avatar", "image/jpeg", headers, parameters, wrapCallback, uri);
            RequestQueue.enqueue(pr);
        }
    }

    private static PendingRequest createRequest(Object entity, Endpoint action, String[] parameters, String method, Hashtable<String, String> headers,
                                                ResponseCallback callback)
    {
        // A null entity yields an empty body string, not null. Calls such as logout and
        // disconnectMfp rely on this to send bodyless POSTs through the same path.
        String data = "";
        if (entity != null)
        {
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.disableHtmlEscaping();
            Gson gson = gsonb.create();
            data = gson.toJson(entity).toString();
        }

        // The endpoint's path comes from Endpoint.buildPath with the parameters in the order
        // given, and the base URL is prefixed. The method and headers are passed through
        // unchanged.
        String url = getBaseUrl() + Endpoint.buildPath(action, parameters);
        return new PendingRequest(url, method, headers, data, callback);
    }

    /**
     * Parses the given json into an instance of the given class.
     *
     * @return the parsed object, or null if the json is empty or cannot be parsed
     */
    private static <T> T parseJson(String json, Class<T> classOfT)
    {

        T data = null;
        // Null and empty input return null without calling Gson. Any exception from parsing is
        // logged and also turns into null, so callers only need a single null check.
        if (json != null && !json.equals(""))
        {
            try
            {
                Gson gson = new Gson();
                data = gson.fromJson(json, classOfT);
            }
            catch (Exception ex)
            {
                Logger.error("WebService", "registerUser::onSuccess::JsonSyntaxEx", ex);
            }
        }
        return data;
    }

    /**
     * Keeps the session token a login answer carries, so the requests after it send that token.
     */
    static void storeLoginToken(String data)
    {
        // The token is replaced only when the answer parses and carries an access token. A login
        // answer without one leaves the earlier session token in place, and an empty token clears
        // it through setSessionToken.
        LoginUserResponse response = parseJson(data, LoginUserResponse.class);
        if (response != null && response.getAccessToken() != null)
        {
            setSessionToken(response.getAccessToken());
        }
    }

    /**
     * Passing null removes the stored account login, after which createLoginRequest falls back to
     * the social login or returns null.
     */
    public static void setRtLoginRequest(Converter<LoginUserRequest, LoginUserResponse> rtRequest)
    {
        rtLoginRequest = rtRequest;
    }

    public static void setFbLoginRequest(Converter<LoginFacebookUserRequest, LoginUserResponse> fbRequest)
    {
        fbLoginRequest = fbRequest;
    }

    /**
     * Checks whether a user is already registered; the result is passed to the callback.
     *
     * @param request the check request
     * @param callback the callback to be called after the request is finished
     */
    public static void checkUserExists(final Converter<CheckUserExistRequest, CheckUserExistResponse> request, final WebServiceCallback callback)
    {
        // A null request is ignored without calling back. A null parse result is reported as -9
        // like the other checked calls.
        if (request != null)
        {
            String method = "POST";

            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            ResponseCallback wrapCallback = new ResponseCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    Logger.debug("WebService", "checkUserExists::onSuccess!");

                    CheckUserExistResponse response = request.parse(data);

                    if (response == null)
                    {
                        callback.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                    }
                    else
                    {
                        callback.onSuccess(httpStatusCode, response);
                    }
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    Logger.error("WebService", "checkUserExists::onError!", ex);
                    callback.onError(resultCode, ex, data);
                }
            };

            PendingRequest pr = createRequest(request.encode(), Endpoint.CHECK_USER_EXISTS, null, method, headers, wrapCallback);
            RequestQueue.enqueue(pr);
        }
    }

    /**
     * Upload a new, or update an existing manual activity (running session). Logs in first.
     *
     * @param request
     *            the run session to be uploaded or updated via POST.
     * @param callback
     *            the callback to be called after result is available.
     */
    public static void uploadManualSession(final Converter<RunSessionUploadRequest, RunSessionUploadResponse> request, final WebServiceCallback callback)
    {
        if (request != null)
        {
            // Its success branch only logs. The upload is not started from here but is linked to
            // the login through the parent field below.
            ResponseCallback loginWrapCallback = new ResponseCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    Logger.debug("WebService", "uploadManual, login succeed");
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    Logger.error("WebService", "uploadManual, login error", ex);
                    callback.onError(resultCode, ex, data);
                }
            };

            PendingRequest loginPR = createLoginRequest(loginWrapCallback);
            if (loginPR != null)
            {

                ResponseCallback wrapUploadCallback = new ResponseCallback()
                {
                    @Override
                    public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                    {
                        Logger.debug("WebService", "uploadManual::onSuccess!");
                        RunSessionUploadResponse response = request.parse(data);

                        if (response == null)
                        {
                            callback.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                        }
                        else
                        {
                            // The caller receives -1 as the status code on success rather than the
                            // HTTP status of the upload.
                            callback.onSuccess(-1, response);
                        }
                    }

                    @Override
                    public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                    {
                        Logger.error("WebService", "uploadManualSession::onError!", ex);
                        callback.onError(resultCode, ex, data);
                    }
                };

                // Built before the login is sent, so the upload's X-Date and auth token carry this
                // call's time, not the time it actually goes out.
                Hashtable<String, String> headers = buildHeaders();
                headers.put("content-type", "application/json");

                PendingRequest uploadPR = createRequest(request.encode(), Endpoint.RUN_SESSION_UPLOAD, null, "POST", headers, wrapUploadCallback);
                // the upload request is sent after the login request
                loginPR.parent = uploadPR;
                RequestQueue.enqueue(loginPR);
            }
            else
            {
                // Without a stored login converter nothing is sent, and the caller receives -7
                // with null exception and data.
                callback.onError(-7, null, null);
            }
        }
    }

    /**
     * Set to true if the app is tampered; together with a disabled check this adds the X-App-Info header.
     *
     * @param tampered whether the app is tampered
     */
    public static void setTampered(boolean tampered)
    {
        Webservice.tampered = tampered;
    }

    /**
     * Set to true if the signature should actually be checked; if false, a tampered app is reported in the headers.
     *
     * @param checkEnabled whether the check is enabled
     */
    public static void setCheckEnabled(boolean checkEnabled)
    {
        Webservice.checkEnabled = checkEnabled;
    }

    /**
     * Joins the non-empty values in a network information array with appropriate delimiters
     *
     * @return "[GSM|CDMA];MCC=[MCC];MNC=[MNC]"
     */
    private static String formatCarrier(String[] networkInfo)
    {
        // Entries 1 and 2 are read with length(), so they must be non-null. Entries past the third
        // are ignored. For example, {"gsm", "123", "45"} gives "gsm;MCC=123;MNC=45", while {"gsm",
        // "", ""} gives just "gsm".
        if (networkInfo == null || networkInfo.length < 3)
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(networkInfo[0]);

        if (networkInfo[1].length() > 0)
        {
            sb.append(";MCC=");
            sb.append(networkInfo[1]);
        }

        if (networkInfo[2].length() > 0)
        {
            sb.append(";MNC=");
            sb.append(networkInfo[2]);
        }

        return sb.toString();
    }

    /**
     * A bodyless GET like getAppSettings. The response type is the apps MeResponse, a different
     * class from the user MeResponse that getMe returns.
     */
    public static void getAppMe(final Converter<Void, at.dradatro.server.comm.resources.data.apps.MeResponse> request, final WebServiceCallback callback)
    {
        if (request == null)
        {
            return;
        }

        String url = getBaseUrl() + Endpoint.buildPath(Endpoint.APP_ME, null);
        String method = "GET";
        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");
        ResponseCallback wrapCallback = new ResponseCallback()
        {
            @Override
            public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
            {
                Logger.debug("WebService", "getAppSettings::onSuccess");
                at.dradatro.server.comm.resources.data.apps.MeResponse response = request.parse(data);

                if (response == null)
                {
                    callback.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                }
                else
                {
                    callback.onSuccess(httpStatusCode, request.parse(data));
                }
            }

            @Override
            public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
            {
                Logger.error("WebService", "getAppSettings::onError", ex);
                callback.onError(resultCode, ex, data);
            }
        };

        PendingRequest pr = new PendingRequest(url, method, headers, null, wrapCallback);
        RequestQueue.enqueue(pr);
    }

    /**
     * Unlike initialize, this accepts null, which drops X-Customization-Token from all later
     * headers.
     */
    public static void setCustomizationToken(String token)
    {
        customizationToken = token;
    }

    public static void connectMfp(final Converter<ConnectMfpRequest, ConnectMfpResponse> request, final WebServiceCallback callback)
    {
        if (request != null)
        {
            String method = "POST";
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            ResponseCallback wrapCallback = new ResponseCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    // The parsed response is handed on without a null check, so a failed parse
                    // arrives as a success with a null response.
                    callback.onSuccess(httpStatusCode, request.parse(data));
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    callback.onError(resultCode, ex, data);
                }

            };

            PendingRequest rq = createRequest(request.encode(), Endpoint.CONNECT_MFP, null, method, headers, wrapCallback);
            RequestQueue.enqueue(rq);
        }
    }

    /**
     * Ends the MyFitnessPal connection of the logged-in user; the login itself stays.
     */
    public static void disconnectMfp(final WebServiceCallback callback)
    {
        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        // Sent with an empty body. Success always reaches the caller with a null response,
        // whatever the server returns.
        PendingRequest rq = createRequest(null, Endpoint.EXTERNAL_MY_FITNESS_PAL_DISCONNECT, null, "POST", headers, new ResponseCallback()
        {
            @Override
            public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
            {
                callback.onSuccess(httpStatusCode, null);
            }

            @Override
            public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
            {
                callback.onError(resultCode, ex, data);
            }
        });

        RequestQueue.enqueue(rq);
    }

    /**
     * Posts an empty body to DELETE_ACCOUNT with the standard headers. Neither callback reads the
     * server's body on success, which always yields null.
     */
    public static void requestAccountDeletionWithCallback(final WebServiceCallback callback)
    {
        String method = "POST";
        Hashtable<String, String> headers = buildHeaders();
        headers.put("content-type", "application/json");

        ResponseCallback wrapCallback = new ResponseCallback()
        {
            @Override
            public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
            {
                callback.onSuccess(httpStatusCode, null);
            }

            @Override
            public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
            {
                callback.onError(resultCode, ex, data);
            }
        };

        PendingRequest rq = createRequest(null, Endpoint.DELETE_ACCOUNT, null, method, headers, wrapCallback);

        RequestQueue.enqueue(rq);
    }

    public static void getGamification(final Converter<GamificationRequest, GamificationResponse> request, final WebServiceCallback callback)
    {
        if (request != null)
        {
            String method = "POST";
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            ResponseCallback wrapCallback = new ResponseCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    // The parsed response goes to the caller unchecked, as in connectMfp.
                    callback.onSuccess(httpStatusCode, request.parse(data));
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    callback.onError(resultCode, ex, data);
                }

            };

            PendingRequest rq = createRequest(request.encode(), Endpoint.GAMIFICATION, null, method, headers, wrapCallback);
            RequestQueue.enqueue(rq);
        }
    }

    /**
     * Runs in two steps. The server endpoint returns a description of the post, and
     * buildFacebookPostUrl turns it into a URL that a second request then posts to. A null
     * request, or a null or empty access token, sends nothing at all.
     */
    public static void postSocialMediaActivity(final String facebookAccessToken, final Converter<SocialMediaPostActivityRequest, SocialMediaPostResponse> request,
                                      final WebServiceCallback callback)
    {
        if (request != null && facebookAccessToken != null && facebookAccessToken.length() != 0)
        {
            postSocialMedia(request, callback, Endpoint.FACEBOOK_POST_V2, new ResponseCallback()
            {
                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    Logger.error("WebService", "webService::createFacebookPost::onError");
                    // Every failure of the server step is reported to the caller as 500, whatever
                    // the actual result code was.
                    callback.onError(500, ex, data);
                }

                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    Logger.debug("WebService", "create facebook v2 post onSuccess");
                    if (data == null || data.equals(""))
                    {
                        callback.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
                    }
                    else
                    {
                        String url = buildFacebookPostUrl(data, facebookAccessToken);
                        if (url != null && !url.equals(""))
                        {

                            // second call to facebook for actual facebook post.
                            String method = "POST";
                            // The second request goes to the external post URL with an empty
                            // header table and an empty body, so none of the app's auth headers
                            // are sent there.
                            Hashtable<String, String> fbHeaders = new Hashtable<String, String>();
                            PendingRequest fbPr = new PendingRequest(url, method, fbHeaders, "", new ResponseCallback()
                            {

                                @Override
                                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                                {
                                    Logger.debug("WebService", "facebook post v2 successfull!");
                                    callback.onSuccess(httpStatusCode, data);
                                }

                                @Override
                                public void onError(int resultCode, Exception ex,String  data, Hashtable<String, String> headers)
                                {
                                    // A failure of the external post is reported as -8. The real
                                    // result code and body are kept inside the exception.
                                    callback.onError(-8, new DradatroFacebookException("status: " + resultCode + ", response: " + data, resultCode, ex), data);
                                    Logger.error("WebService", "facebook post v2 error!");
                                }
                            });

                            RequestQueue.enqueue(fbPr);
                        }
                    }
                }
            });
        }
    }

    public static void postToFacebook(final Converter<SocialMediaPostActivityRequest, SocialMediaPostResponse> request, final WebServiceCallback callback)
    {
        // Parsing runs inside try, so any exception from the converter becomes -9 with the raw
        // body. A null callback is tolerated on both paths.
        postSocialMedia(request, callback, Endpoint.FACEBOOK_POST, new ResponseCallback()
        {
            @Override
            public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
            {
                if (callback != null)
                {
                    callback.onError(resultCode, ex, data);
                }

            }

            @Override
            public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
            {
                if (callback != null)
                {
                    try
                    {
                        SocialMediaPostResponse response = request.parse(data);
                        callback.onSuccess(httpStatusCode, response);
                    }
                    catch (Exception ex)
                    {
                        callback.onError(-9, ex, data);
                    }
                }
            }
        });
    }

    public static void postToSocialMedia(final Converter<SocialMediaPostActivityRequest, SocialMediaPostResponse> request, final WebServiceCallback callback)
    {
        // Same handling as postToFacebook but against SOCIAL_MEDIA_POST.
        postSocialMedia(request, callback, Endpoint.SOCIAL_MEDIA_POST, new ResponseCallback()
        {
            @Override
            public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
            {
                if (callback != null)
                {
                    callback.onError(resultCode, ex, data);
                }
            }

            @Override
            public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
            {
                if (callback != null)
                {
                    try
                    {
                        SocialMediaPostResponse response = request.parse(data);
                        callback.onSuccess(httpStatusCode, response);
                    }
                    catch (Exception ex)
                    {
                        callback.onError(-9, ex, data);
                    }
                }
            }
        });
    }

    /**
     * Shared sender for the social post variants. It builds the standard JSON POST to the given
     * endpoint and leaves all result handling to resCallback. A null request sends nothing and
     * calls nothing.
     */
    private static void postSocialMedia(final Converter<SocialMediaPostActivityRequest, SocialMediaPostResponse> request, final WebServiceCallback callback, final Endpoint endpoint,
                                        ResponseCallback resCallback)
    {
        if (request != null)
        {
            String method = "POST";
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            PendingRequest rq = createRequest(request.encode(), endpoint, null, method, headers, resCallback);
            RequestQueue.enqueue(rq);
        }
    }

    /**
     * Expects JSON with a "url" string and a "post" object. For example, url "U", post
     * {"message":"a b"} and token "T" give "U?access_token=T&message=a+b&format=json". Only the
     * values are URL-encoded, not the keys or the token. Key order follows the JSONObject's
     * iteration order.
     */
    private static String buildFacebookPostUrl(String data, String facebookAccessToken)
    {
        String fbUrl = null;
        try
        {
            JSONObject responseData = new JSONObject(data);

            StringBuilder postUrlBuilder = new StringBuilder();
            postUrlBuilder.append(responseData.getString("url")).append("?access_token=").append(facebookAccessToken);

            // append parameters
            JSONObject postParameters = responseData.getJSONObject("post");
            Iterator<String> privacyIt = postParameters.keys();
            while (privacyIt.hasNext())
            {
                String key = privacyIt.next();
                postUrlBuilder.append("&" + key + "=" + URLEncoder.encode(postParameters.get(key).toString(), "UTF-8"));
            }

            postUrlBuilder.append("&format=json");

            fbUrl = postUrlBuilder.toString();
        }
        catch (JSONException e)
        {
        }
        catch (UnsupportedEncodingException e)
        {
        }

        // Null when the JSON lacks "url" or "post" or fails to parse, since both exceptions are
        // swallowed. Callers treat null or empty as "no post".
        return fbUrl;
    }

    public static void getLeaderboardLandingPage(final Converter<LeaderboardLandingPageStatisticsRequest, LeaderboardLandingPageStatisticsResponse> request,
                                                 final String userId, final WebServiceCallback callback)
    {
        if (request != null && callback != null)
        {
            String method = "POST";
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            // The user id is the single path parameter. A null callback or request sends nothing.
            PendingRequest rq = createRequest(request.encode(), Endpoint.LEADERBOARD_LANDING_PAGE, new String[] { userId }, method, headers, new ResponseCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    if (callback != null)
                    {
                        callback.onSuccess(httpStatusCode, request.parse(data));
                    }
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    if (callback != null)
                    {
                        callback.onError(resultCode, ex, data);
                    }
                }
            });
            RequestQueue.enqueue(rq);
        }
    }

    public static void getLeaderboard(final Converter<LeaderboardStatisticsRequest, LeaderboardStatisticsResponse> request, final String strLkid,
                                      final String userId, final WebServiceCallback callback)
    {
        if (request != null && callback != null)
        {
            String method = "POST";
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            // The two path parameters are passed to buildPath in the order strLkid, then userId,
            // so swapping them changes the URL.
            PendingRequest rq = createRequest(request.encode(), Endpoint.LEADERBOARD_STATISTICS, new String[] { strLkid, userId }, method, headers, new ResponseCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    if (callback != null)
                    {
                        callback.onSuccess(httpStatusCode, request.parse(data));
                    }
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    if (callback != null)
                    {
                        callback.onError(resultCode, ex, data);
                    }
                }
            });
            RequestQueue.enqueue(rq);
        }
    }

    public static void syncSession(final Converter<SyncSessionRequest, SyncSessionResponse> request, boolean needsLogin, final WebServiceCallback callback)
    {
        sendSyncSession(request, Endpoint.SYNC_SESSION, needsLogin, callback);
    }

    /**
     * When needsLogin is true, the sync is linked behind a login request. A missing login
     * converter then fails with -7 before anything is built. Login failures reach the caller with
     * the fixed text "error while login!" as data.
     */
    private static void sendSyncSession(final Converter<SyncSessionRequest, SyncSessionResponse> request, final Endpoint endpoint, boolean needsLogin,
                                        final WebServiceCallback callback)
    {
        if (request != null && callback != null)
        {
            ResponseCallback loginCallback = new ResponseCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    Logger.debug("WebService", "syncSession, login succeed");
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    Logger.error("WebService", "syncSession, login error", ex);
                    if (callback != null)
                    {
                        callback.onError(resultCode, ex, "error while login!");
                    }
                }
            };

            // Evaluated only when needsLogin is true, so a sync without login never depends on
            // stored credentials.
            PendingRequest loginPR = needsLogin ? createLoginRequest(loginCallback) : null;

            if (needsLogin && loginPR == null)
            {
                callback.onError(-7, null, null);
                return;
            }

            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            PendingRequest syncPR = createRequest(request.encode(), endpoint, null, "POST", headers, new ResponseCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    if (callback != null)
                    {
                        callback.onSuccess(httpStatusCode, request.parse(data));
                    }
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    if (callback != null)
                    {
                        callback.onError(resultCode, ex, data);
                    }
                }
            });

            if (needsLogin)
            {
                // the sync request is sent after the login request
                loginPR.parent = syncPR;
                RequestQueue.enqueue(loginPR);
            }
            else
            {
                RequestQueue.enqueue(syncPR);
            }
        }
    }

    public static void postCombinedSocialMedia(final Endpoint endpoint, final Converter<CombinedSocialMediaRequest, CombinedSocialMediaPostResponse> request,
                                               final WebServiceCallback callback)
    {
        if (request != null && callback != null)
        {
            String method = "POST";
            // Same JSON POST pattern as the other calls, but the caller chooses the endpoint, so
            // any Endpoint can be posted to with this request type.
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            PendingRequest rq = createRequest(request.encode(), endpoint, null, method, headers, new ResponseCallback()
            {
                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    if (callback != null)
                    {
                        callback.onSuccess(httpStatusCode, request.parse(data));
                    }
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    if (callback != null)
                    {
                        callback.onError(resultCode, ex, data);
                    }
                }
            });
            RequestQueue.enqueue(rq);
        }
    }

    public static void postFacebookWithToken(final String data, final String facebookAccessToken, final WebServiceCallback callback)
    {
        String fbUrl = null;
        try
        {
            JSONObject postData = new JSONObject(data);
            // The input must be JSON whose "facebook" field holds the post description that
            // buildFacebookPostUrl parses. Malformed input returns silently without calling the
            // callback.
            fbUrl = buildFacebookPostUrl(postData.getString("facebook"), facebookAccessToken);
        }
        catch (JSONException e)
        {
            return;
        }

        if (fbUrl != null && !fbUrl.equals(""))
        {
            String method = "POST";
            Hashtable<String, String> fbHeaders = new Hashtable<String, String>();
            fbHeaders.put("User-Agent", "FBAndroidSDK.3.7.0");
            PendingRequest fbPr = new PendingRequest(fbUrl, method, fbHeaders, "", new ResponseCallback()
            {

                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    Logger.debug("WebService", "facebook post v2 successfull!");
                    callback.onSuccess(httpStatusCode, data);
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    // -8 marks a failure of the direct post, as in postSocialMediaActivity.
                    callback.onError(-8, new Exception("status: " + resultCode + ", response: " + data, ex), data);
                    Logger.error("WebService", "facebook post v2 error!");
                }

            });

            RequestQueue.enqueue(fbPr);
        }
    }

    public static void uploadFacebookPhoto(final String data, final Uri image, final String facebookAccessToken, final WebServiceCallback callback)
    {
        // Without an image there is nothing to upload, so the text-only post path is used with the
        // same data and token.
        if (image == null)
        {
            postFacebookWithToken(data, facebookAccessToken, callback);
            return;
        }

        String fbUrl = null;
        try
        {
            JSONObject postData = new JSONObject(data);
            fbUrl = buildFacebookPostUrl(postData.getString("facebook"), facebookAccessToken);
        }
        catch (JSONException e)
        {
            return;
        }

        if (fbUrl != null && !fbUrl.equals(""))
        {
            ResponseCallback uploadCallback = new ResponseCallback()
            {

                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    Logger.debug("WebService", "facebook post v2 successfull!");
                    callback.onSuccess(httpStatusCode, data);
                }

                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    callback.onError(-8, new Exception("status: " + resultCode + ", response: " + data, ex), data);
                    Logger.error("WebService", "facebook post v2 error!");
                }
            };

            Hashtable<String, String> fbHeaders = new Hashtable<String, String>();
            fbHeaders.put("User-Agent", "FBAndroidSDK.3.7.0");

            // The image is sent as a multipart part named "source" to the built post URL, with an
            // empty parameter table. The app's own auth headers are not included.
            MultipartRequest uplPR = new MultipartRequest(fbUrl, "source", "multipart/form-data", fbHeaders, new Hashtable<String, String>(), uploadCallback, image);
            RequestQueue.enqueue(uplPR);
        }
    }

    /**
     * Created on first use. If SHA1 is unavailable the error is logged, the field stays null, and
     * creation is retried on the next call. In this class it is called only from the synchronized
     * sha1Hex, so those calls cannot race the lazy creation.
     */
    private static MessageDigest getSha1Digest()
    {
        if (sha1Digest == null)
        {
            try
            {
                sha1Digest = MessageDigest.getInstance("SHA1");
            }
            catch (NoSuchAlgorithmException ex)
            {
                Logger.error("WebService", "webservice::static, noSuchAlgorithmEx", ex);
            }
        }

        return sha1Digest;
    }

    /**
     * A null token removes X-Device-Token from later headers and leaves reportAppEvent without a
     * fallback udid.
     */
    public static void setDeviceToken(String deviceToken)
    {
        Webservice.deviceToken = deviceToken;
    }

    public static boolean containsBaseUrl(String url)
    {
        // A plain substring check against the configured base URL. The url argument must be
        // non-null.
        if (baseUrl != null)
        {
            return url.contains(baseUrl);
        }

        return false;
    }

    public static String getDeviceToken()
    {
        return deviceToken;
    }

    public static void setHooks(WebserviceHooks hooks)
    {
        Webservice.hooks = hooks;
    }

    /**
     * Mirrors loginV2 on the same endpoint and provider parameter but with DELETE. The encoded
     * value is serialized as the body, or an empty body when it is null. A null provider or
     * request sends nothing.
     */
    public static void deleteLoginV2(LoginV2Provider provider, final Converter<Void, LoginV2Response> request, final WebServiceCallback callback)
    {
        if (provider != null && request != null)
        {
            Hashtable<String, String> headers = buildHeaders();
            headers.put("content-type", "application/json");

            PendingRequest pr = createRequest(request.encode(), provider.getService(), provider.getServiceParameter(), "DELETE", headers, new ResponseCallback()
            {
                @Override
                public void onError(int resultCode, Exception ex, String data, Hashtable<String, String> headers)
                {
                    if (callback != null)
                    {
                        callback.onError(resultCode, ex, data);
                    }
                }

                @Override
                public void onSuccess(int httpStatusCode, String data, Hashtable<String, String> headers)
                {
                    if (callback != null)
                    {
                        callback.onSuccess(httpStatusCode, request.parse(data));
                    }
                }
            });

            RequestQueue.enqueue(pr);
        }
    }
}
