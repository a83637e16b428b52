// Stand-in for the PushWoosh SDK's InAppFacade: writes posted events to the Android log.
package com.pushwoosh.inapp;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public final class InAppFacade {
    private InAppFacade() {
    }

    public static void postEvent(Activity activity, String event, Map<String, Object> attributes) {
        Log.v("PushWoosh", "event " + event + " " + attributes);
    }
}
