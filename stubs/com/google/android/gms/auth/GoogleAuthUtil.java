// Stand-in for Google Play services' GoogleAuthUtil (Google sign-in can't be had here): grants every
// token request with a token it makes, so the app's own login to its server can run.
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
        return "standin-google-" + UUID.randomUUID();
    }

    public static void invalidateToken(Context context, String token) {
        Log.v("GoogleAuthUtil", "invalidated " + token);
    }
}
