// Stand-in for Google Play services' GoogleAuthUtil (Google sign-in can't be had here): grants every
// token request with a token it makes, naming the account's e-mail and display name ("Google User"), so
// the app's own login to its server can run and the server knows the account as from Google's profile.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope, Bundle extras) throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return "standin-google:" + accountName + ":Google User:" + UUID.randomUUID();
    }

    public static void invalidateToken(Context context, String token) {
        Log.v("GoogleAuthUtil", "invalidated " + token);
    }
}
