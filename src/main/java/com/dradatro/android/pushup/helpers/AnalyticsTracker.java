package com.dradatro.android.pushup.helpers;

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

}
