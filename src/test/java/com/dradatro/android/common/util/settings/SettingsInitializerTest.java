package com.dradatro.android.common.util.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsInitializerTest {

    /** A value the settings screen hands over (as text) changes the user's setting and survives a restart. */
    @Test
    public void settingsScreenValueReachesSettingAndSurvivesRestart() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(user().isMetric());

        SettingsInitializer.updateSetting("Units", "2");
        assertFalse(user().isMetric());

        PushUpViewModel.initialize(context);
        assertFalse(user().isMetric());
        assertEquals(2, (int) user().unitSystemDistance.get());
    }

    /** A value a preference screen stored is read again when the screen reports its key. */
    @Test
    public void storedPreferenceIsReadAgainByKey() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsInitializer<Boolean> enabled = PushUpViewModel.getInstance().getSettingsViewModel().getNotificationSettings().notificationEnabled;
        assertFalse(enabled.get());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("NotificationEnabled", true).commit();
        assertFalse(enabled.get());
        SettingsInitializer.updateSetting("NotificationEnabled");
        assertTrue(enabled.get());
    }

    private static User user() {
        return PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings();
    }
}
