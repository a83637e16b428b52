/*
 * Links OkHttp traffic and app calls to a monitoring helper. Each request URL is matched against
 * regex patterns built from endpoint paths. A match opens a named action before the request is
 * sent, and the action is closed after the network response returns. Each interceptor and
 * reporting method first checks the tracking flag from the project configuration, which is read
 * again on every call. The helper is created lazily, and its startup runs on the first start or
 * enterAction call. The start, enterAction, leaveAction and logError methods catch and log any
 * exception instead of passing it on.
 */
package com.dradatro.android.common.compuware;

import android.content.Context;
import android.util.Log;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.compuware.CompuwareHelper;
import com.dradatro.android.interfaces.CompuwareHelperInterface;
import com.dradatro.android.webservice.WebserviceHooks;
import com.dradatro.android.webservice.endpoints.Endpoint;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CompuwareInterceptor implements WebserviceHooks {

	/**
	 * Maps a full-match regex built from an endpoint path to the action name reported for it. It
	 * is filled once in the constructor and only read afterwards.
	 */
	private final Map<String, String> urlRoutes = new HashMap<String, String>();
	private final Context context;
	private final String appKey;
	/**
	 * Becomes true only after startup and enableCrashReporting both return without throwing.
	 */
	private boolean started;

	private CompuwareHelperInterface helper;
	private final boolean debugLogging;

	public CompuwareInterceptor(final Context context, final String appKey) {
		this.context = context;
		this.appKey = appKey;
		registerRoutes();
		started = false;
		// Read once here, so a later change to the developer flag does not affect verbose logging.
		// ApplicationStatus must already hold a project configuration when this constructor runs.
		debugLogging = ApplicationStatus.getInstance().getProjectConfiguration().isDeveloperVersion();
	}

	public CompuwareHelperInterface getHelper() {
		if (helper == null) {
			helper = new CompuwareHelper();
		}
		return helper;
	}

	/**
	 * Register all arbitrary name <-> endpoint pairings here.
	 */
	private void registerRoutes() {
		// Several endpoints share one name, so matches on their alternate paths are reported as
		// the same action. Putting the same endpoint again replaces its key with an identical
		// entry.
		addRoute(Endpoint.APP_EVENT_REPORT, "WebRequestAppEventReport");
		addRoute(Endpoint.APP_ME, "WebRequestAppMe");
		addRoute(Endpoint.AUTH_LOGIN_EMAIL, "WebRequestAuthLoginEmail");
		addRoute(Endpoint.SETTINGS_APP, "WebRequestSettingsApp");

		addRoute(Endpoint.ASSET_UPLOAD, "WebRequestAssetUpload");
		addRoute(Endpoint.AUTH_CHECK_USER_EXISTS, "WebRequestAuthCheckUserExists");
		addRoute(Endpoint.AUTH_LOGIN_EMAIL, "WebRequestAuthLoginEmail");
		addRoute(Endpoint.AUTH_LOGIN_FACEBOOK, "WebRequestAuthLoginFacebook");
		addRoute(Endpoint.AUTH_LOGOUT, "WebRequestAuthLogout");
		addRoute(Endpoint.AUTH_REGISTER_USER, "WebRequestAuthRegisterUser");
		addRoute(Endpoint.AUTH_RESET_PASSWORD, "WebRequestAuthResetPassword");

		addRoute(Endpoint.EXTERNAL_MY_FITNESS_PAL_CONNECT, "WebRequestExternalMyFitnessPalConnect");
		addRoute(Endpoint.EXTERNAL_MY_FITNESS_PAL_DISCONNECT, "WebRequestExternalMyFitnessPalDisconnect");

		addRoute(Endpoint.GEOLOCATION_SEARCH_BY_NAME, "WebRequestGeolocationSearchByName");

		addRoute(Endpoint.PROMO_CODE_REDEEM, "WebRequestPromoCodeRedeem");

		addRoute(Endpoint.ROUTE_RATE, "WebRequestRouteRate");
		addRoute(Endpoint.ROUTE_SEARCH, "WebRequestRouteSearch");
		addRoute(Endpoint.ROUTE_SYNC, "WebRequestRouteSync");
		addRoute(Endpoint.ROUTE_TRACE, "WebRequestRouteTrace");
		addRoute(Endpoint.ROUTE_FLAG, "WebRequestRouteFlag");

		addRoute(Endpoint.SESSION_ADDITIONAL_INFORMATION, "WebRequestSessionAdditionalInformation");
		addRoute(Endpoint.SESSION_DETAILS, "WebRequestSessionDetails");
		addRoute(Endpoint.SESSION_DETAILS_ALT, "WebRequestSessionDetails");
		addRoute(Endpoint.SESSION_END, "WebRequestSessionEnd");
		addRoute(Endpoint.SESSION_START, "WebRequestSessionStart");
		addRoute(Endpoint.SESSION_SYNC_LIST, "WebRequestSessionSyncList");
		addRoute(Endpoint.SESSION_UPDATE_LIVE_LOCATION, "WebRequestSessionUpdateLiveLocation");
		addRoute(Endpoint.SESSION_LIVE_UPDATE, "WebRequestSessionUpdateLiveLocation");
		addRoute(Endpoint.SESSION_LIVE_UPDATE_ALT, "WebRequestSessionUpdateLiveLocation");
		addRoute(Endpoint.SESSION_UPLOAD, "WebRequestSessionUpload");
		addRoute(Endpoint.SESSION_UPLOAD_ALT, "WebRequestSessionUpload");
		addRoute(Endpoint.SESSION_UPLOAD_MANUAL, "WebRequestSessionUploadManual");

		addRoute(Endpoint.SETTINGS_APP, "WebRequestSettingsApp");

		addRoute(Endpoint.SOCIAL_FACEBOOK_SESSION_POST, "WebRequestSocialMediaFBSessionPostContent");
		addRoute(Endpoint.SOCIAL_FACEBOOK_SESSION_POST_ALT, "WebRequestSocialMediaFBSessionPostContent");
		addRoute(Endpoint.SOCIAL_TWITTER_SESSION_POST, "WebRequestSocialMediaTwitterSessionPostContent");
		addRoute(Endpoint.SOCIAL_TWITTER_SESSION_POST_ALT, "WebRequestSocialMediaTwitterSessionPostContent");

		addRoute(Endpoint.USER_ME, "WebRequestUserMe");
		addRoute(Endpoint.SYNC_V2, "WebRequestSyncV2");
		addRoute(Endpoint.SYNC_V3, "WebRequestSyncV3");
		// Ids in this path match digits only, while the other routes accept lowercase letters and
		// digits.
		addRoute(Endpoint.USER_UPDATE_INFO, "WebRequestUserUpdateInfo", "([0-9]*)");
	}

	private void addRoute(Endpoint endpoint, String name) {
		addRoute(endpoint, name, "([a-z0-9]*)");
	}

	private void addRoute(Endpoint endpoint, String name, String idField) {
		String pattern = ".*" + endpoint.getPath().replaceAll("\\{(\\d+)\\}", idField + ".*");
		urlRoutes.put(pattern, name);
	}

	@Override
	public synchronized void configureClient(OkHttpClient client) {
		try {
			if (isTrackingEnabled()) {
				// Opens an action for matched requests. The interceptor added in
				// configureInterceptors closes it with leaveAction after the response arrives.
				client.interceptors().add(new Interceptor() {

					@Override
					public Response intercept(Chain chain) throws IOException {
						Request originalRequest = chain.request();
						if (originalRequest != null) {
							String url = originalRequest.urlString();
							// Only URLs with a registered route open an action and are rewritten
							// by the helper. All other requests pass through untouched.
							String name = matchRoute(url);
							if (name != null) {
								enterAction(name);
								// The network interceptor later sees this rewritten request, so
								// its URL must still match the same route for the action to be
								// closed.
								Request rewritenRequest = getHelper().requestInterception(originalRequest, url);
								return chain.proceed(rewritenRequest);
							} else {
								return chain.proceed(originalRequest);
							}
						} else {
							return chain.proceed(originalRequest);
						}

					}

				});
			}
		} catch (Exception e) { // IGNORE
			Log.e("CompuwareInterceptor", null, e);
		}
	}

	@Override
	public synchronized void start() {
		try {
			// Startup runs once. If it throws, started stays false and the next enterAction tries
			// again.
			if (isTrackingEnabled() && !started) {
				String url;
				// Chooses the monitoring server by the production flag of the project
				// configuration.
				if (ApplicationStatus.getInstance().getProjectConfiguration().useProductionEnvironment()) {
					url = "https://uem.example";
				} else {
					url = "https://staging.example:8082";
				}
				getHelper().startup(context, appKey, url, false, null);
				getHelper().enableCrashReporting(true);
				started = true;
			}
		} catch (Exception e) { // IGNORE
			Log.e("CompuwareInterceptor", null, e);
		}
	}

	@Override
	public synchronized void enterAction(String method) {
		try {
			if (isTrackingEnabled()) {
				// start is synchronized as well, and calling it here reenters the same lock, so
				// startup is attempted lazily on the first action.
				if (!started) {
					start();
				}
				if (debugLogging) {
					Log.v(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "Compuware: enterAction: " + method + ", Thread ID: " + android.os.Process.myTid());
				}
				getHelper().beforeInvocation(method);
			}
		} catch (Exception e) { // IGNORE
			Log.e("CompuwareInterceptor", null, e);
		}
	}

	@Override
	public synchronized void leaveAction(String method) {
		try {
			if (isTrackingEnabled()) {
				if (debugLogging) {
					Log.v(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "Compuware: leaveAction: " + method + ", Thread ID: " + android.os.Process.myTid());
				}
				getHelper().afterInvocation(method);
			}
		} catch (Exception e) { // IGNORE
			Log.e("CompuwareInterceptor", null, e);
		}
	}

	@Override
	public synchronized void logError(String message, Throwable t) {
		try {
			if (isTrackingEnabled()) {
				if (debugLogging) {
					Log.w(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "Compuware: reportError: " + message, t);
				}
				getHelper().reportError(message, t);
			}
		} catch (Exception e) { // IGNORE
			Log.e("CompuwareInterceptor", null, e);
		}
	}

	public synchronized boolean isTrackingEnabled() {
		return ApplicationStatus.getInstance().getProjectConfiguration().isCompuwareTrackingEnabled();
	}

	@Override
	public synchronized void logEvent(String event, KeyValue... values) {
		// enterAction, reportValues and leaveAction run in this order, so the values are reported
		// between opening and closing the event's action. reportValues sits outside any try block,
		// so a helper exception there reaches the caller and leaveAction is not called.
		if (isTrackingEnabled()) {
			enterAction(event);
			reportValues(values);
			leaveAction(event);
			if (debugLogging) {
				// Builds a debug string of the values joined by ", " through their toString, for
				// example "a, b" for two values. Null or empty input is logged as the text null.
				String log = "null";
				if (values != null && values.length > 0) {
					log = "";
					boolean first = true;
					for (KeyValue current : values) {
						if (!first) {
							log += ", ";
						} else {
							first = false;
						}
						log += current;
					}
				}
				Log.v("CompuwareInterceptor", "reporting event: " + event + ", events: " + log);
			}
		}
	}

	private final void reportValues(KeyValue... values) {
		if (values != null && values.length != 0) {
			for (KeyValue current : values) {
				// Null entries, null values, and null or empty names are skipped, so the helper
				// never receives them.
				if (current == null) {
					continue;
				}
				Object value = current.getValue();
				String name = current.getName();
				if (value != null && name != null && name.length() != 0) {
					getHelper().reportValue(name, value);
				}
			}
		}
	}

	@Override
	public void configureInterceptors(OkHttpClient client) {
		try {
			if (isTrackingEnabled()) {
				// Registered as a network interceptor, so it runs after the application
				// interceptor from configureClient and sees the request as it goes to the network.
				client.networkInterceptors().add(new Interceptor() {

					@Override
					public Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						// leaveAction is sent only after proceed returns a response. If proceed
						// throws, the exception passes through and no leaveAction follows.
						Response response = chain.proceed(request);

						String url = request.urlString();
						String name = matchRoute(url);
						if (name != null) {
							leaveAction(name);
						}

						return response;
					}

				});
			}
		} catch (Exception e) { // IGNORE
			Log.e("CompuwareInterceptor", null, e);
		}
	}

	public String matchRoute(String url) {
		// Walks the HashMap in its unspecified order and returns the first full match, so when two
		// patterns match one URL, which name comes back is not fixed. Returns null when nothing
		// matches, and url must be non-null.
		Set<String> keys = urlRoutes.keySet();
		for (String key : keys) {
			if (url.matches(key)) {
				return urlRoutes.get(key);
			}
		}
		return null;
	}
}
