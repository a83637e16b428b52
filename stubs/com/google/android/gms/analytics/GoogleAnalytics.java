// Stand-in for Google Analytics (Play services can't be had here): gives out trackers that log
// their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker(propertyId);
    }
}
