package com.dradatro.android.pushup.helpers;

import android.app.Activity;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.pushup.FitnessAppConfiguration;

public class TrackingHelper {

    private static TrackingHelper instance;

    public static TrackingHelper getInstance() {
        if (instance == null) {
            instance = new TrackingHelper();
        }
        return instance;
    }

    public static AnalyticsTracker getTrackingReporter() {
        // Throws ClassCastException unless the project configuration is a FitnessAppConfiguration.
        return ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getTrackingReporter();
    }

    /** Goes to the app's event channel, which AnalyticsTracker keeps switched off. */
    public void trackEvent(Activity activity, String eventName) {
        getTrackingReporter().reportEvent(activity, eventName);
    }

    /** Reports the given activity's screen under its class name. */
    public void trackScreenView(Activity activity) {
        getTrackingReporter().reportScreenView(activity, activity.getClass().getSimpleName());
    }

}
