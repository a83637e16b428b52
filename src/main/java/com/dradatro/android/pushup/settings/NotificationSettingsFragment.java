/*
 * Preference screen for training reminders. Its change listener pushes each edit into
 * SettingsInitializer, and the calendar-entry checkbox is gated on the calendar permission. A
 * change to that checkbox without permission is rejected and permission request 6 is made;
 * onPermissionGranted later checks the box. onResume forces the box off whenever WRITE_CALENDAR is
 * not granted. onStop cancels the pending reminder and, depending on the stored
 * notificationEnabled flag, schedules it again for the next training day.
 */
package com.dradatro.android.pushup.settings;

import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.notification.NotificationScheduler;
import com.dradatro.android.common.util.permission.PermissionHelper;
import com.dradatro.android.common.util.permission.PermissionListener;
import com.dradatro.android.common.util.settings.SettingsInitializer;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import java.util.Calendar;

public class NotificationSettingsFragment extends BaseSettingsFragment implements PermissionListener {
    /**
     * Starts false and selects which rescheduling branch onStop takes.
     */
    private boolean calendarPermissionGranted = false;
    private Preference calendarPreference;
    /**
     * The -1 start values lie outside the 0-23 hour and 0-59 minute ranges, so the comparison in
     * onStop treats any stored time as changed.
     */
    private int notificationHour = -1;
    private int notificationMinute = -1;

    @Override
    protected void addPreferences() {
        addPreferencesFromResource(R.xml.preferences_notification);
        calendarPreference = findPreference("NotificationCalendarEntry");
    }

    @Override
    protected void initSettings() {
        PushUpViewModel.getInstance().getSettingsViewModel().getNotificationSettings();
        setupPreferenceListeners();
    }

    public void onResume() {
        super.onResume();
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held. In that
        // case the checkbox's current state is written back to the setting; otherwise the checkbox
        // and the setting are both set to false.
        if (ActivityCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_CALENDAR") == 0) {
            setCalendarEntryChecked(((CheckBoxPreference) calendarPreference).isChecked());
        } else {
            setCalendarEntryChecked(false);
        }
    }

    public void onStart() {
        super.onStart();
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_notification);
    }

    public void onStop() {
        super.onStop();
        boolean isCalendarEntryEnabled = PushUpViewModel.getInstance().getSettingsViewModel().getNotificationSettings().notificationEnabled.get().booleanValue();
        // The reminder was scheduled with the sport type as its request code (PushUpUtils).
        NotificationScheduler.cancelNotification(getActivity().getApplicationContext(), ApplicationStatus.getInstance().getProjectConfiguration().getAppNotificationType(), PushUpUtils.getSportType());
        // With calendarPermissionGranted false, this test is true exactly when notificationEnabled
        // is true. Example: false/true reschedules the reminder, while false/false matches neither
        // branch and leaves the reminder cancelled.
        if (!calendarPermissionGranted && calendarPermissionGranted != isCalendarEntryEnabled) {
            Calendar cal = PushUpUtils.getNextTrainingDay(PushUpDatabaseHelper.getInstance(getActivity()));
            PushUpUtils.scheduleTrainingReminder(getActivity(), cal, false);
        } else if (calendarPermissionGranted && calendarPermissionGranted == isCalendarEntryEnabled) {
            // Calendar fields 11 and 12 are the hour of day and the minute
            int notificationHour = PushUpViewModel.getInstance().getSettingsViewModel().getNotificationSettings().notificationTime.get().get(11);
            int notificationMinute = PushUpViewModel.getInstance().getSettingsViewModel().getNotificationSettings().notificationTime.get().get(12);
            // Example: a stored time of 07:30 compared against the fields' -1/-1 differs, so the
            // reminder is rescheduled.
            if ((notificationHour != this.notificationHour) || (notificationMinute != this.notificationMinute)) {
                Calendar cal = PushUpUtils.getNextTrainingDay(PushUpDatabaseHelper.getInstance(getActivity()));
                PushUpUtils.scheduleTrainingReminder(getActivity(), cal, false);
            }
        }
    }

    private void setupPreferenceListeners() {
        NotificationPreferenceListener listener = new NotificationPreferenceListener();
        findPreference("NotificationTime").setOnPreferenceChangeListener(listener);
        findPreference("NotificationEnabled").setOnPreferenceChangeListener(listener);
        findPreference("NotificationVibration").setOnPreferenceChangeListener(listener);
        // Below Ice Cream Sandwich the calendar-entry preference is removed from the screen and
        // gets no listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getPreferenceScreen().removePreference(findPreference("NotificationCalendarEntry"));
            return;
        }
        findPreference("NotificationCalendarEntry").setOnPreferenceChangeListener(listener);
    }

    @Override
    public void onPermissionGranted(int messageId) {
        // 6 is the request used for the calendar entry
        if (messageId == 6) {
            setCalendarEntryChecked(true);
        }
    }

    @Override
    public void onPermissionDenied(int askMessageId) {
    }

    /**
     * Stores the setting first and then sets the checkbox, so both hold the same value.
     */
    private void setCalendarEntryChecked(boolean value) {
        SettingsInitializer.updateSetting(calendarPreference.getKey(), Boolean.valueOf(value));
        ((CheckBoxPreference) calendarPreference).setChecked(value);
    }

    class NotificationPreferenceListener implements Preference.OnPreferenceChangeListener {

        /**
         * Keys other than the calendar entry are always accepted and forwarded. A calendar-entry
         * change is accepted only if permission 6 is already held. Otherwise a request is started
         * and false is returned, so the checkbox keeps its old state until onPermissionGranted(6)
         * sets it.
         */
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (!preference.getKey().equals("NotificationCalendarEntry")) {
                SettingsInitializer.updateSetting(preference.getKey(), newValue);
                return true;
            }
            PermissionHelper permissionHelper = PermissionHelper.getInstance();
            if (permissionHelper.hasPermission(NotificationSettingsFragment.this.getActivity(), 6)) {
                SettingsInitializer.updateSetting(preference.getKey(), newValue);
                return true;
            } else {
                permissionHelper.requestPermission(NotificationSettingsFragment.this.getActivity(), 6, false);
                return false;
            }
        }
    }
}
