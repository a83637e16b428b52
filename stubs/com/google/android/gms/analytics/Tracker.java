// Stand-in for Google Analytics' Tracker: keeps the fields set on it and writes each hit, with those
// fields, to the Android log; it never throws.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String propertyId;
    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setAppName(String appName) {
        set("&an", appName);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<String, String>(fields);
        all.putAll(hit);
        Log.v("GoogleAnalytics", propertyId + " hit " + all);
    }
}
