// Stand-in for the Facebook SDK's LoginManager (Facebook can't be had here): every login succeeds
// with a token it makes (valid 60 days, granting the asked permissions on top of those held) for the
// user of the e-mail in the system property "stubs.facebook.email", told to the registered callback
// on the main thread. The token names the user id it stands for, which the stand-in server reads.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static final long VALIDITY_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(Collection<String> permissions) {
        AccessToken held = AccessToken.getCurrentAccessToken();
        Set<String> granted = new HashSet<String>(permissions);
        if (held != null) {
            granted.addAll(held.getPermissions());
        }
        String email = System.getProperty("stubs.facebook.email", "facebook.user@example.com");
        String userId = "1" + (email.hashCode() & 0x7fffffff);
        final AccessToken token = new AccessToken("standin-facebook-" + userId + "-" + UUID.randomUUID(), userId, granted,
                new Date(System.currentTimeMillis() + VALIDITY_MILLIS));
        AccessToken.setCurrentAccessToken(token);
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
