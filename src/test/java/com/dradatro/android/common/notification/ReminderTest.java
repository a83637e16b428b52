/*
 * Drives notification scheduling under Robolectric and inspects the shadowed alarm and
 * notification managers. The first test installs the paid configuration, turns the reminder
 * setting on and schedules tomorrow's reminder. It then replays the alarm's saved intent through
 * NotificationReceiver and reads the posted notification. The second test uses
 * NotificationScheduler directly: it configures with type reminder, cancels another type,
 * schedules, and expects the static cancel with type reminder to leave no alarm.
 */
package com.dradatro.android.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.pushup.PaidConfiguration;
import com.dradatro.android.pushup.activities.MainActivity;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Paid, with the reminder on: the reminder of a training day is set for the reminder time (18:00 by
     * default), and its alarm shows the notification with the Training and Record actions.
     */
    @Test
    public void paidReminderScheduledAndShown() {
        Application app = RuntimeEnvironment.getApplication();
        PaidConfiguration.install(app);
        PushUpViewModel.getInstance().getSettingsViewModel().getNotificationSettings().notificationEnabled.set(true);
        Calendar day = Calendar.getInstance();
        // Tomorrow, so the reminder time lies in the future whatever hour the test runs.
        day.add(Calendar.DAY_OF_YEAR, 1);

        // The call is expected to move the passed Calendar to the reminder time in place; the next
        // lines read hour and millis from that same object.
        PushUpUtils.scheduleTrainingReminder(app, day, false);

        assertEquals(18, day.get(Calendar.HOUR_OF_DAY));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(day.getTimeInMillis(), alarm.getTriggerAtMs());
        // Feeding the pending intent's saved intent to onReceive reproduces the alarm firing
        // without waiting for its time.
        new NotificationReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationScheduler.NOTIFICATION_TAG, NotificationScheduler.NOTIFICATION_ID);
        assertEquals("the notification carries the reminder's time", day.getTimeInMillis(), shown.when);
        // Two actions: Training and Record.
        assertEquals(2, shown.actions.length);
    }

    /** Cancelling another type while a reminder is configured leaves the reminder its type, so its own type cancels it. */
    @Test
    public void cancellingAnotherTypeKeepsTheConfiguredType() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationScheduler scheduler = new NotificationScheduler(app);
        scheduler.configure("title", "text", R.drawable.ic_stat_notification, MainActivity.class, null, "reminder");
        // A different type from the configured one, which must not clear the configured reminder
        // type.
        scheduler.cancel("older");
        // One minute ahead, so a real future alarm exists for the cancel to remove.
        scheduler.schedule(System.currentTimeMillis() + 60000, 0);

        NotificationScheduler.cancelNotification(app, "reminder", 0);

        // Null means the cancel removed the only scheduled alarm.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
