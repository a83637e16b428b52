package com.dradatro.android.pushup.helpers;

import android.app.Activity;
import android.content.Context;

import com.dradatro.android.common.util.tracking.GoogleAnalyticsTracker;

/**
 * reportEvent is final and empty, so subclasses cannot override it to send events.
 */
public class AnalyticsTracker extends GoogleAnalyticsTracker {

    public AnalyticsTracker(Context context) {
        super(context);
    }

    // Event reporting is disabled.
    public final void reportEvent(Context context, String eventName) {
    }

    /** Starts the reporter for the app; a screen name, when given, is reported at once. */
    public void startTracking(Activity activity, String screenName) {
        onInit(activity.getApplicationContext());
        if (screenName != null) {
            reportScreenView(activity, screenName);
        }
    }

    public void trackPage(Activity activity, String screenName) {
        reportScreenView(activity, screenName);
    }

}
