// Stand-in for the Apptimize SDK (the A/B testing service can't be had here): the user is in no
// test, and tracked events go to the Android log.
package com.apptimize;

import android.util.Log;

import java.util.Collections;
import java.util.Map;

public final class Apptimize {
    private Apptimize() {
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return Collections.emptyMap();
    }

    public static void track(String eventName) {
        Log.v("Apptimize", "event " + eventName);
    }
}
