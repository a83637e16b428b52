/*
 * Wraps the Facebook SDK for login, permission checks, token queries, Graph requests and app event
 * activation. The constructor initializes the SDK and creates one CallbackManager. authorize and
 * requestExtendedPermission register a login callback on the shared LoginManager against that
 * manager and then start a login. A login result reaches those callbacks only after the host
 * activity forwards onActivityResult here. Session state is read from
 * AccessToken.getCurrentAccessToken(), and requestMe and requestUserFriends send asynchronous
 * Graph GETs that report through listener interfaces. The login callbacks, authorize itself and
 * requestMe's success path all call facebookAppInterface, so setFacebookAppInterface must run
 * before them.
 */
package com.dradatro.android.common.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dradatro.android.interfaces.FacebookAppInterface;
import com.dradatro.android.interfaces.FacebookFriends;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.dradatro.android.interfaces.FacebookMeResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookApp {
	/**
	 * Codes passed to UserFriendsListener.onError; they share that parameter with Graph error
	 * codes, and requestUserFriends uses STATUS_NOT_LOGGED_IN and STATUS_INTERNAL_ERROR.
	 */
	public static final int STATUS_ABORTED = 1000;
	public static final int STATUS_NOT_LOGGED_IN = 1001;
	public static final int STATUS_INTERNAL_ERROR = 1002;
	/**
	 * authorize always requests this whole list; hasPermissions can check a list like this against
	 * the granted set.
	 */
	public static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_birthday", "user_friends");
	public static final List<String> WRITE_PERMISSIONS = Arrays.asList("publish_actions");
	public static final String PERMISSION_PUBLISH_ACTIONS = "publish_actions";
	public static final String PERMISSION_USER_FRIENDS = "user_friends";
	private static final String TAG = "FacebookHelper";
	private static final String PATH_ME = "/me";
	private static final String PATH_MY_FRIENDS = "/me/friends";
	/**
	 * Also serves as the fallback id for app event logging when appEventLoggingId is empty.
	 */
	private String appId;
	private FacebookAppInterface facebookAppInterface;
	private final CallbackManager callbackManager;
	/**
	 * Optional; getAppEventLoggingId prefers it over appId when it is non-empty.
	 */
	private String appEventLoggingId;

	public FacebookApp(Context context) {
		super();

		// initialize sdk before creating the callback manager
		FacebookSdk.sdkInitialize(context.getApplicationContext());

		// instantiate callback manager before the login process
		callbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Returns true when getPackageInfo finds the package; any lookup failure counts as not
	 * installed.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		if (getPackageInfo(context, packageName) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Every exception from the lookup, including a missing package, is swallowed and turned into
	 * null.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		try {
			return packageManager.getPackageInfo(packageName, 128);
		} catch (Exception e) {
		}
		return null;
	}

	public void setFacebookAppInterface(FacebookAppInterface facebookAppInterface) {
		this.facebookAppInterface = facebookAppInterface;
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * sets facebook application id.
	 * 
	 * @param appId
	 *            the app id of facebook app.
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Requests authorisation at facebook for the read permissions.
	 * 
	 * @param activity
	 *            the activity the login is started from.
	 * @param listener
	 *            listener which is notified about success and failures.
	 */

	public void authorize(final Activity activity, final FacebookLoginListener listener) {
		// Clears any current session first, so the user always goes through a fresh login with
		// READ_PERMISSIONS.
		logout();

		// On success the token and its expiry in epoch milliseconds go first to
		// facebookAppInterface and then to the caller's listener.
		final FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				final AccessToken accessToken = loginResult.getAccessToken();
				onLoginSuccess(accessToken);
				listener.onLoginSucceeded(accessToken.getToken(), accessToken.getExpires().getTime());
			}

			@Override
			public void onCancel() {
				// Cancel is reported as (true, null) and SDK errors as (false, exception), so
				// listeners can tell the two cases apart by the flag.
				listener.onLoginFailed(true, null);
			}

			@Override
			public void onError(FacebookException exception) {
				facebookAppInterface.reportFacebookAppRequestPermissionExceiption(exception);
				listener.onLoginFailed(false, exception);
			}
		};


		// The callback is bound to this instance's callbackManager, so it fires only when
		// onActivityResult forwards the login result.
		LoginManager.getInstance().registerCallback(callbackManager, callback);
		LoginManager.getInstance().logInWithReadPermissions(activity, READ_PERMISSIONS);

		// Runs right after the login is started, before any result has arrived.
		facebookAppInterface.enableAutoSharing();
	}

	private void onLoginSuccess(AccessToken accessToken) {
		facebookAppInterface.onLoginSuceeded(accessToken.getToken(), accessToken.getExpires().getTime());
	}

	/**
	 * Requests an additional write permission.
	 * 
	 * @param permission
	 *            the permission requested.
	 * @param listener
	 *            the listener that is notified about success or failure of the request.
	 */
	public void requestExtendedPermission(final Activity activity, String permission, FacebookLoginListener listener) {
		// Defaults to a publish permission, not a read permission.
		requestExtendedPermission(activity, permission, false, listener);
	}

	/**
	 * Unlike authorize, this does not log out first, so the current session is kept while the
	 * single permission is requested.
	 */
	public void requestExtendedPermission(final Activity activity, String permission, boolean isReadPermission, final FacebookLoginListener listener) {


		final FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				final AccessToken accessToken = loginResult.getAccessToken();
				onLoginSuccess(accessToken);
				listener.onLoginSucceeded(accessToken.getToken(), accessToken.getExpires().getTime());
			}

			@Override
			public void onCancel() {
				listener.onLoginFailed(true, null);
			}

			@Override
			public void onError(FacebookException exception) {
				facebookAppInterface.reportFacebookAppRequestPermissionExceiption(exception);
				listener.onLoginFailed(false, exception);
			}
		};


		LoginManager.getInstance().registerCallback(callbackManager, callback);

		// For example, ("user_friends", true) requests a read permission, while
		// ("publish_actions", false) goes through the publish login.
		if (isReadPermission) {
			LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permission));
		} else {
			LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(permission));
		}

	}

	/**
	 * Publishes an async app installation to facebook. Needs to be called in activity onResume callback method.
	 * 
	 * @param activity
	 *            the activity the app installation is published for.
	 */
	public void onResume(Activity activity) { // <- should be called in activity.onResume
		// Failures are only logged, so a lifecycle callback never throws because of event logging.
		try {
			AppEventsLogger.activateApp(activity, getAppEventLoggingId());
		} catch (Exception e) {
			Log.w(TAG, "onResume, failed to publish async");
		}
	}

	public void onPause(Activity activity) {
		try {
			AppEventsLogger.deactivateApp(activity, getAppEventLoggingId());
		} catch (Exception e) {
			Log.w(TAG, "onPause, failed to publish async");
		}
	}

	/**
	 * Without a valid session the answer is false even if an expired token lists the permission.
	 */
	public boolean hasPermission(String permission) {
		if (!hasValidSession()) {
			return false;
		}
		return AccessToken.getCurrentAccessToken().getPermissions().contains(permission);

	}

	public boolean hasPermissions(List<String> permissions) {
		if (!hasValidSession()) {
			return false;
		}

		final Set<String> grantedPermissions = AccessToken.getCurrentAccessToken().getPermissions();
		// All permissions must be granted; an empty list yields true as long as the session is
		// valid.
		return isSubsetOf(permissions, grantedPermissions);

	}

	@Deprecated
	public boolean hasValidSession(Context context) {
		return hasValidSession();
	}

	public boolean hasValidSession() {
		// A session counts as valid only when a current token exists and has not expired.
		return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
	}

	public String getToken() {
		AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
		return currentAccessToken != null ? currentAccessToken.getToken() : null;
	}

	public long getTokenExpiration() {
		AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
		// Returns -1 when there is no token; otherwise the expiry in epoch milliseconds.
		return currentAccessToken != null ? currentAccessToken.getExpires().getTime() : -1;
	}

	/** Needs to be called in method Activity.onActivityResult. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Must be called with the activity's arguments, or the login callbacks registered by
		// authorize and requestExtendedPermission never run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void requestMe(final MeResponseListener listener) {
		Log.d(TAG, "FacebookHelper::meRequest");

		// With no listener, nothing can be reported, so no request is sent.
		if (listener == null) {
			Log.d(TAG, "FacebookHelper::meRequest listener null");
			return;
		}

		final AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();

		if (currentAccessToken == null) {
			Log.d(TAG, "FacebookHelper::meRequest not logged in");
			// A missing token is reported as -1, the same code used for parse failures below.
			listener.onError(-1);
			return;
		}

		Bundle parameters = new Bundle();
		// Limits the /me response to these fields, which the FacebookMeResponse parse is built on.
		parameters.putString("fields", "id,about,birthday,email,first_name,gender,last_name");

		GraphRequest request = new GraphRequest(currentAccessToken, PATH_ME, parameters, HttpMethod.GET, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response.getError() != null) {
					Log.w(TAG, "GraphUserCallback facebook error: " + response.getError().getErrorMessage());
					// Graph errors pass their own error code through, while local failures use -1.
					listener.onError(response.getError().getErrorCode());
				} else {
					try {
						String jsonResponse = response.getRawResponse();
						// The raw response body is turned into a FacebookMeResponse by
						// facebookAppInterface; a null result or any exception ends in
						// onError(-1).
						FacebookMeResponse meResponse = facebookAppInterface.toJson(jsonResponse, FacebookMeResponse.class);
						if (meResponse == null) {
							Log.w(TAG, "GraphUserCallback could not parse Facebook response");
							listener.onError(-1);
						} else {
							Log.d(TAG, "GraphUserCallback success parsed MeResponse");
							listener.onSuccess(meResponse);
						}
					} catch (Exception e) {
						Log.w(TAG, "GraphUserCallback exception: " + e.getMessage());
						listener.onError(-1);
					}
				}
			}
		});
		// Returns at once; the listener is called later from the Graph callback.
		request.executeAsync();
	}

	public String getUserId() {
		AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
		return currentAccessToken != null ? currentAccessToken.getUserId() : null;
	}

	@Deprecated
	public void publishAppInstall(Activity activity) {
		onResume(activity); // <- should be called in activity.onResume
	}

	private String getAppId(Context context) {
		return this.appId;
	}

	/**
	 * Checks each requested entry against the granted set and stops at the first one that is
	 * missing; an empty subset returns true.
	 */
	private boolean isSubsetOf(List<String> subset, Set<String> granted) {
		for (String s : subset) {
			if (!granted.contains(s)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Without a valid session, the listener gets STATUS_NOT_LOGGED_IN and a null message
	 * synchronously, and no request is sent.
	 */
	public void requestUserFriends(final UserFriendsListener listener, int limit) {
		if (!hasValidSession()) {
			listener.onError(FacebookApp.STATUS_NOT_LOGGED_IN, null);
		} else {
			Bundle parameters = new Bundle();
			// Caps how many friends the single /me/friends page returns.
			parameters.putInt("limit", limit);

			final AccessToken accessToken = AccessToken.getCurrentAccessToken();
			GraphRequest request = new GraphRequest(accessToken, PATH_MY_FRIENDS, parameters, HttpMethod.GET, new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					if (response.getError() != null) {
						final int errorCode = response.getError().getErrorCode();
						final String message = response.getError().getErrorUserMessage();
						Log.w(TAG, "requestUserFriends error: " + errorCode + ", " + message);
						listener.onError(errorCode, message);
					} else {
						try {
							// Collects the "id" of each element in "data", skipping empty ids; for
							// example, [{"id":"1"},{"id":""}] gives ["1"].
							final JSONArray dataJson = response.getJSONObject().getJSONArray("data");
							final List<String> friendIds = new ArrayList<String>(dataJson.length());
							for (int i = 0; i < dataJson.length(); i++) {
								String id = dataJson.getJSONObject(i).getString("id");
								if (!TextUtils.isEmpty(id)) {
									friendIds.add(id);
								}
							}
							listener.onSuccess(friendIds);
						} catch (JSONException e) {
							Log.w(TAG, "requestUserFriends parse error", e);
							listener.onError(FacebookApp.STATUS_INTERNAL_ERROR, null);
						}
					}
				}
			});
			request.executeAsync();
		}
	}

	public interface AppRequestListener {
		void onSuccess();

		void onError(Exception e);
	}

	public interface UserFriendsListener {

		void onSuccess(List<String> facebookFriends);

		void onError(int errorCode, String message);
	}

	public interface MyFriendsResponseListener {

		void onSuccess(FacebookFriends myFriendsResponse);

		void onError(int errorCode);
	}

	public interface MeResponseListener {

		void onSuccess(FacebookMeResponse meResponse);

		void onError(int errorCode);
	}

	private String getAppEventLoggingId() {
		// Falls back to appId when the logging id is null or empty, so setAppEventLoggingId("")
		// behaves like never setting it.
		return TextUtils.isEmpty(appEventLoggingId) ? appId : appEventLoggingId;
	}

	public void setAppEventLoggingId(String appEventLoggingId) {
		this.appEventLoggingId = appEventLoggingId;
	}
}
