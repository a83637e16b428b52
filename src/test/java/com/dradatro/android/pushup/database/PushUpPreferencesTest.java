package com.dradatro.android.pushup.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushUpPreferencesTest {

    /** The usage dialog's "don't show again" holds for the next start of the app. */
    @Test
    public void usageDialogChoiceSurvivesRestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(PushUpPreferences.getInstance(context).isShowUsageDialog());

        PushUpPreferences.getInstance(context).setShowUsageDialog(false);
        restartProcess();

        assertFalse(PushUpPreferences.getInstance(context).isShowUsageDialog());
    }

    private static void restartProcess() throws Exception {
        Field instance = PushUpPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
