package com.dradatro.android.pushup.helpers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private static int logged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    /** The app's reporter, as the screens reach it. */
    private static AnalyticsTracker reporter() {
        return TrackingHelper.getTrackingReporter();
    }

    /**
     * Staying on one screen is one hit; the registration hit goes to Adjust with its event token;
     * the conflicting-user error is reported once per install, the plain event every time.
     */
    @Test
    public void reportingRules() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.clear();
        reporter().reportScreenView(main, "statistics");
        reporter().reportScreenView(main, "statistics");
        assertEquals(1, logged("GoogleAnalytics", "&cd=statistics"));

        reporter().trackLoginType(main, 1, "register");
        assertEquals(1, logged("Adjust", "event sqtreg"));

        reporter().trackLoginFailure(main, 2);
        reporter().trackLoginFailure(main, 2);
        assertEquals(3, logged("GoogleAnalytics", "conflicting_user"));
        assertEquals(1, logged("GoogleAnalytics", "error.conflicting_user"));
    }
}
