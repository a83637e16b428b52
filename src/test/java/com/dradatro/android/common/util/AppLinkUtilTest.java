package com.dradatro.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLinkUtilTest {

    /** A sister app that isn't installed is opened in the store. */
    @Test
    public void sisterAppNotInstalledOpensInTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's package manager knows no package unless a test adds it, so the pro app
        // counts as not installed.
        assertFalse(AppLinkUtil.isAppInstalled(activity, AppLinkUtil.DradatroAppPackage.SquatsPro));
        AppLinkUtil.openProApp(activity, AppLinkUtil.DradatroAppPackage.SquatsPro);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + AppLinkUtil.DradatroAppPackage.SquatsPro.getPackageName(), store.getDataString());
    }

    /** Without a store app (a browser only), the pro app's store page opens on the web. */
    @Test
    public void withoutAStoreAppTheProAppOpensOnTheWeb() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // Registers one activity that answers ACTION_VIEW for https links; it is the only link
        // handler in this test.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        AppLinkUtil.openProApp(activity, AppLinkUtil.DradatroAppPackage.SquatsPro);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + AppLinkUtil.DradatroAppPackage.SquatsPro.getPackageName(), store.getDataString());
    }
}
