/*
 * Static accessor that returns the TrackingReporter held by the current project configuration in
 * ApplicationStatus.
 */
package com.dradatro.android.common.util.tracking;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.tracking.TrackingReporter;

public class TrackingReporterProvider {
    public static TrackingReporter getTrackingReporter() {
        return ApplicationStatus.getInstance().getProjectConfiguration().getTrackingReporter();
    }
}
