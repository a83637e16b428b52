/*
 * Receives an install referrer broadcast and hands the same intent to Adjust and to Google
 * Analytics campaign tracking, each only when its project configuration flag is on. Each hand-off
 * has its own try/catch, so a failure in the Adjust path is logged and the Google Analytics path
 * still runs.
 */
package com.dradatro.android.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.util.tracking.AdjustTracker;

public class InstallRefererReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ProjectConfiguration projectConfiguration = ApplicationStatus.getInstance().getProjectConfiguration();
        if (projectConfiguration.isAppSessionTrackingEnabled()) {
            try {
                AdjustReferrerReceiver adjust = new AdjustReferrerReceiver();
                adjust.onReceive(context, intent);

                // The raw "referrer" extra is passed on as the UTM parameter string.
                AdjustTracker.getInstance().trackUtmParameters(intent.getStringExtra("referrer"), false);
            } catch (Exception e) {
                AppLog.error("InstallRefererReceiver", "Adjust-InstallTracking exception " + e.getMessage());
            }
        }

        // Runs whether or not session tracking is enabled, because it checks its own flag.
        trackCampaign(projectConfiguration, context, intent);
    }

    private void trackCampaign(ProjectConfiguration projectConfiguration, Context context, Intent intent) {
        String logTag = projectConfiguration.getApplicationLogTag();

        if (projectConfiguration.isGoogleAnalyticsTrackingEnabled()) {
            try {
                CampaignTrackingReceiver google = new CampaignTrackingReceiver();
                google.onReceive(context, intent);

            } catch (Exception e) {
                // Failures here are logged at debug level under the project log tag, while the
                // Adjust path logs at error level.
                AppLog.debug(logTag, "Failed to track Google Analytics install " + e.getMessage());
            }
        }
    }

}
