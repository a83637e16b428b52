package com.dradatro.android.pushup.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.dradatro.android.common.util.preference.TimePreference;
import com.dradatro.android.pushup.PaidConfiguration;
import com.dradatro.android.pushup.activities.SettingsActivity;
import com.dradatro.android.pushup.database.DataTestSupport;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.viewmodel.NotificationSettings;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;
import com.deep.squat.exercise.master.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFragmentTest {

    private ActivityController<SettingsActivity> controller;
    private NotificationSettingsFragment fragment;

    @Before
    public void openReminderSettings() {
        DataTestSupport.newProcess();
        Intent reminder = new Intent().putExtra("showFragment", NotificationSettingsFragment.class.getName());
        controller = Robolectric.buildActivity(SettingsActivity.class, reminder).setup();
        fragment = (NotificationSettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Switching the reminder on and picking its time reach the settings the reminder is scheduled from. */
    @Test
    public void preferenceChangesReachSettings() {
        NotificationSettings settings = PushUpViewModel.getInstance().getSettingsViewModel().getNotificationSettings();
        CheckBoxPreference enabled = (CheckBoxPreference) fragment.findPreference("NotificationEnabled");
        enabled.performClick(fragment.getPreferenceScreen());
        assertTrue(settings.notificationEnabled.get());

        TimePreference time = (TimePreference) fragment.findPreference("NotificationTime");
        Calendar chosen = Calendar.getInstance();
        chosen.set(Calendar.HOUR_OF_DAY, 7);
        chosen.set(Calendar.MINUTE, 30);
        assertTrue(time.getOnPreferenceChangeListener().onPreferenceChange(time, chosen));
        assertEquals(7, settings.notificationTime.get().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, settings.notificationTime.get().get(Calendar.MINUTE));
    }

    /** The lite app schedules no reminder: leaving the screen with the reminder on sets no alarm. */
    @Test
    public void liteAppSchedulesNoReminder() {
        ((CheckBoxPreference) fragment.findPreference("NotificationEnabled")).performClick(fragment.getPreferenceScreen());

        controller.pause().stop();

        assertNull(alarms().getNextScheduledAlarm());
    }

    /** Paid: switching the reminder off and leaving the screen cancels the scheduled reminder. */
    @Test
    public void reminderOffCancelsScheduledReminder() {
        Context app = RuntimeEnvironment.getApplication();
        PaidConfiguration.install(app);
        CheckBoxPreference enabled = (CheckBoxPreference) fragment.findPreference("NotificationEnabled");
        enabled.performClick(fragment.getPreferenceScreen());
        PushUpUtils.scheduleTrainingReminder(app, Calendar.getInstance(), false);
        assertNotNull(alarms().getNextScheduledAlarm());

        enabled.performClick(fragment.getPreferenceScreen());
        controller.pause().stop();

        assertNull(alarms().getNextScheduledAlarm());
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }
}
