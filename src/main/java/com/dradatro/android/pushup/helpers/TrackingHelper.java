package com.dradatro.android.pushup.helpers;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.pushup.FitnessAppConfiguration;

public class TrackingHelper {

    public static AnalyticsTracker getTrackingReporter3() {
        // Throws ClassCastException unless the project configuration is a FitnessAppConfiguration.
        return ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getTrackingReporter();
    }

}
