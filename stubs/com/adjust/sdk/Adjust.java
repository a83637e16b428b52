// Stand-in for the Adjust SDK (the attribution service can't be had here): writes what it is told to
// the Android log and never throws.
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private static final String TAG = "Adjust";

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        Log.v(TAG, "start " + config.appToken + " (" + config.environment + ")");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.v(TAG, "event " + event);
    }

    public static void onResume() {
        Log.v(TAG, "resume");
    }

    public static void onPause() {
        Log.v(TAG, "pause");
    }
}
