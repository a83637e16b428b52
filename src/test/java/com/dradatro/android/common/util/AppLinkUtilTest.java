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

    /** A sister app that isn't installed is opened in the store. */
    @Test
    public void sisterAppNotInstalledOpensInTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(AppLinkUtil.isAppInstalled(activity, AppLinkUtil.DradatroAppPackage.SquatsPro));
        AppLinkUtil.openProApp(activity, AppLinkUtil.DradatroAppPackage.SquatsPro);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + AppLinkUtil.DradatroAppPackage.SquatsPro.getPackageName(), store.getDataString());
    }
}
