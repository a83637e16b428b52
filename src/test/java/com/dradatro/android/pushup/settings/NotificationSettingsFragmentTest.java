/*
 * Drives the reminder settings screen under Robolectric. Each test first reaches it by clicking
 * the reminder row of the main settings screen in the paid configuration, then builds a second
 * SettingsActivity from the intent that click started. Tests click preferences and grant the
 * calendar permission through the activity's permission callback. They move the activity through
 * pause, stop and resume, then read the outcome from the shared settings view model, the shadow
 * alarm manager and the shadow content resolver.
 */
package com.dradatro.android.pushup.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;

import com.dradatro.android.common.notification.CalendarEventWriter;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFragmentTest {

    /**
     * Kept so tests can drive the reminder screen's lifecycle, such as pause then stop, after the
     * screen is set up.
     */
    private ActivityController<SettingsActivity> controller;
    private NotificationSettingsFragment fragment;

    /** Paid (the lite app's reminder row opens the store, SettingsFragmentTest): the settings screen's reminder row opens the reminder screen. */
    @Before
    public void openReminderSettings() {
        // Installed before any activity is built, so the settings screen is created under the paid
        // configuration.
        PaidConfiguration.install(RuntimeEnvironment.getApplication());
        DataTestSupport.startProvider(RuntimeEnvironment.getApplication());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment entries = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // Under Robolectric the click only records the started intent. The next line builds a real
        // activity from that intent.
        entries.findPreference("Notification").performClick(entries.getPreferenceScreen());
        controller = Robolectric.buildActivity(SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        // Both activities hold their fragment in R.id.settings_container, so the same lookup gives
        // the main list for the first activity and the reminder fragment for the second.
        fragment = (NotificationSettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Switching the reminder on and picking its time reach the settings the reminder is scheduled from. */
    @Test
    public void preferenceChangesReachSettings() {
        // The settings object comes from the view model singleton, so values the fragment writes
        // can be read here without reloading.
        NotificationSettings settings = PushUpViewModel.getInstance().getSettingsViewModel().getNotificationSettings();
        CheckBoxPreference enabled = (CheckBoxPreference) fragment.findPreference("NotificationEnabled");
        // The checkbox starts unticked, so one click switches the reminder on.
        enabled.performClick(fragment.getPreferenceScreen());
        assertTrue(settings.notificationEnabled.get());

        TimePreference time = (TimePreference) fragment.findPreference("NotificationTime");
        Calendar chosen = Calendar.getInstance();
        chosen.set(Calendar.HOUR_OF_DAY, 7);
        chosen.set(Calendar.MINUTE, 30);
        // The change listener is called directly with a Calendar set to 7:30, instead of going
        // through the time picker. It must return true to accept the value. Only hour and minute
        // are compared afterwards, so the date part of chosen does not matter.
        assertTrue(time.getOnPreferenceChangeListener().onPreferenceChange(time, chosen));
        assertEquals(7, settings.notificationTime.get().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, settings.notificationTime.get().get(Calendar.MINUTE));
    }

    /** With the calendar entry ticked (its permission asked for and granted), leaving the screen also writes the reminder into the calendar. */
    @Test
    public void calendarEntryWrittenForTheReminder() {
        CheckBoxPreference calendar = tickCalendarEntryWithPermission();

        // Leaving the screen, through pause then stop, is what leads to the calendar write checked
        // below.
        controller.pause().stop();

        // Takes the first insert recorded by the shadow resolver, so the test relies on nothing
        // else having been inserted earlier.
        ShadowContentResolver.InsertStatement event = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0);
        assertEquals(CalendarEventWriter.EVENTS_URI, event.getUri());
        // The event's dtstart must equal the trigger time of the next scheduled alarm, so the
        // calendar entry and the alarm mark the same moment.
        assertEquals(alarms().getNextScheduledAlarm().getTriggerAtMs(), (long) event.getContentValues().getAsLong("dtstart"));
    }

    /** With the calendar permission granted, an unticked calendar entry stays unticked when the screen comes back. */
    @Test
    public void untickedCalendarEntryStaysUntickedOnResume() {
        CheckBoxPreference calendar = tickCalendarEntryWithPermission();

        // A second click unticks the entry. Pausing and resuming must not tick it again, even
        // though the permission stays granted.
        calendar.performClick(fragment.getPreferenceScreen());
        assertFalse(calendar.isChecked());
        controller.pause().resume();

        assertFalse(calendar.isChecked());
    }

    /** Switching the reminder off and leaving the screen cancels the scheduled reminder. */
    @Test
    public void reminderOffCancelsScheduledReminder() {
        Context app = RuntimeEnvironment.getApplication();
        CheckBoxPreference enabled = (CheckBoxPreference) fragment.findPreference("NotificationEnabled");
        enabled.performClick(fragment.getPreferenceScreen());
        // Scheduling directly for the current time makes sure an alarm exists before the
        // switch-off, whatever the fragment itself has scheduled.
        PushUpUtils.scheduleTrainingReminder(app, Calendar.getInstance(), false);
        assertNotNull(alarms().getNextScheduledAlarm());

        // The second click switches the reminder off. The alarm should be gone once the screen is
        // paused and stopped.
        enabled.performClick(fragment.getPreferenceScreen());
        controller.pause().stop();

        assertNull(alarms().getNextScheduledAlarm());
    }

    /**
     * Returns the shadow of the application's alarm manager; each call reads the schedule as it is
     * at that moment.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Turns the reminder on and ticks its calendar entry, whose permission is asked for and granted. */
    private CheckBoxPreference tickCalendarEntryWithPermission() {
        ((CheckBoxPreference) fragment.findPreference("NotificationEnabled")).performClick(fragment.getPreferenceScreen());
        // The reminder was switched on just above; this entry is ticked next.
        CheckBoxPreference calendar = (CheckBoxPreference) fragment.findPreference("NotificationCalendarEntry");
        calendar.performClick(fragment.getPreferenceScreen());
        // Ticking the entry makes the activity request a permission. The request is read back so
        // that exactly those permissions can be granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The result is delivered by hand as granted, because Robolectric does not answer
        // permission requests itself. Only after this callback must the entry show as ticked.
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(calendar.isChecked());
        return calendar;
    }
}
