package com.dradatro.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLinkUtilTest {

    /**
     * The go-pro link is the server's store redirect for the target app, tagged with where it was
     * tapped; a sister app that isn't installed is opened in the store.
     */
    @Test
    public void proAppLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("http://www.fitness-tracker.example/apps/android/squats/pro"
                        + "?utm_source=squats.lite&utm_medium=android&utm_campaign=go_pro&utm_content=menu",
                AppLinkUtil.generateProAppStoreLink(activity, "go_pro", "menu", "squats", "pro"));

        assertFalse(AppLinkUtil.isAppInstalled(activity, AppLinkUtil.DradatroAppPackage.SquatsPro));
        AppLinkUtil.openProApp(activity, AppLinkUtil.DradatroAppPackage.SquatsPro);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + AppLinkUtil.DradatroAppPackage.SquatsPro.getPackageName(), store.getDataString());
    }
}
