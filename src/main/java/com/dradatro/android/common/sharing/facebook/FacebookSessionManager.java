package com.dradatro.android.common.sharing.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dradatro.android.common.facebook.FacebookApp;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.interfaces.FacebookAppInterface;
import com.dradatro.android.interfaces.FacebookLoginListener;
import com.google.gson.Gson;

/**
 * The app's one Facebook session: login, the token the SDK holds, the user's profile (/me) and
 * the activity hooks the SDK needs. The screens hand their onResume and onActivityResult on to it.
 */
public class FacebookSessionManager implements FacebookAppInterface {

    private static final String TAG = "FacebookSessionManager";
    private static FacebookSessionManager instance;

    private final FacebookApp facebookApp;

    private FacebookSessionManager(Context context) {
        facebookApp = new FacebookApp(context.getApplicationContext());
        facebookApp.setFacebookAppInterface(this);
    }

    /** The first call makes it; the context only serves to start the SDK. */
    public static synchronized FacebookSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookSessionManager(context);
        }
        return instance;
    }

    public static FacebookApp getFacebookApp(Context context) {
        return getInstance(context).facebookApp;
    }

    public void authorize(Activity activity, FacebookLoginListener listener) {
        facebookApp.authorize(activity, listener);
    }

    public void requestMe(FacebookApp.MeResponseListener listener) {
        facebookApp.requestMe(listener);
    }

    public void logout() {
        facebookApp.logout();
    }

    public boolean hasValidSession(Context context) {
        return facebookApp.hasValidSession();
    }

    public String getToken() {
        return facebookApp.getToken();
    }

    public long getTokenExpiration() {
        return facebookApp.getTokenExpiration();
    }

    public void onResume(Activity activity) {
        facebookApp.onResume(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        facebookApp.onActivityResult(activity, requestCode, resultCode, data);
    }

    /** The SDK keeps the new token; getToken reads it from there. */
    @Override
    public void onLoginSuceeded(String token, long expiration) {
        AppLog.debug(TAG, "logged in, token valid until " + expiration);
    }

    /** A Facebook login turns on sharing finished sessions to Facebook. */
    @Override
    public void enableAutoSharing() {
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().autoShareFacebook.set(true);
    }

    @Override
    public void reportFacebookAppRequestPermissionExceiption(Exception exception) {
        AppLog.errorWithThrowable(TAG, "Facebook request failed", exception);
    }

    @Override
    public <T> T toJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
