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
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.common.ApplicationStatus;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /** Scheduling the reminder's calendar entry again replaces the earlier entry instead of adding one. */
    @Test
    public void calendarEntryIsReplacedNotRepeated() {
        Robolectric.setupContentProvider(FakeCalendar.class, "com.android.calendar");
        Application app = RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis() + 3600000L;

        for (int i = 0; i < 2; i++) {
            CalendarEventWriter writer = new CalendarEventWriter(app);
            writer.initEvent(1, start + i * 60000L, start + i * 60000L + 1800000L, TimeZone.getDefault());
            writer.setTitle("Training");
            writer.setDescription("Today is a training day");
            writer.insertEvent();
        }

        Cursor events = app.getContentResolver().query(CalendarEventWriter.EVENTS_URI, null, null, null, null);
        assertEquals(1, events.getCount());
        events.moveToFirst();
        assertEquals(start + 60000L, events.getLong(events.getColumnIndex("dtstart")));
        events.close();
    }

    /** The device calendar's events table, in memory. */
    public static class FakeCalendar extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, title TEXT, description TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getLastPathSegment(), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getLastPathSegment(), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
