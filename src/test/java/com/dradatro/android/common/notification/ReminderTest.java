package com.dradatro.android.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.common.ApplicationStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static final String TYPE = "squats_training_reminder";

    /**
     * A reminder is scheduled under the sport type, its alarm shows the notification at the reminder's
     * time, and cancelling it as the notification settings do (same type and request code) removes
     * the alarm.
     */
    @Test
    public void reminderScheduledShownAndCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        int sportType = ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getSportType();
        long when = System.currentTimeMillis() + 3600000L;

        NotificationScheduler scheduler = new NotificationScheduler(app);
        scheduler.configure("Training", "Today is a training day", android.R.drawable.ic_dialog_info, Activity.class, null, TYPE);
        scheduler.setAction1(android.R.drawable.ic_media_play, "Training", Activity.class, null);
        scheduler.schedule(when, sportType);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(when, alarm.getTriggerAtMs());

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new NotificationReceiver().onReceive(app, fired);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationScheduler.NOTIFICATION_TAG, NotificationScheduler.NOTIFICATION_ID);
        assertNotNull(shown);
        assertEquals("the notification carries the reminder's time", when, shown.when);
        assertEquals(1, shown.actions.length);

        NotificationScheduler.cancelNotification(app, TYPE, sportType);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
