// Stand-in for the Facebook SDK's AppEventsLogger: logs app activation and deactivation.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        Log.v("AppEventsLogger", "activate " + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        Log.v("AppEventsLogger", "deactivate " + applicationId);
    }
}
