/*
 * Holds the reminder's four persisted settings as SettingsInitializer fields, each given a type, a
 * key and a default; the time default is computed by defaultTime when the instance is built.
 */
package com.dradatro.android.pushup.viewmodel;

import com.dradatro.android.common.util.settings.SettingsInitializer;

import java.util.Calendar;

/**
 * The training reminder; the keys are those of the notification settings screen.
 */
public class NotificationSettings {

    public final SettingsInitializer<Boolean> notificationEnabled = new SettingsInitializer<Boolean>(Boolean.class, "NotificationEnabled", false);
    public final SettingsInitializer<Calendar> notificationTime = new SettingsInitializer<Calendar>(Calendar.class, "NotificationTime", defaultTime());
    public final SettingsInitializer<Boolean> notificationVibration = new SettingsInitializer<Boolean>(Boolean.class, "NotificationVibration", true);
    public final SettingsInitializer<Boolean> notificationCalendarEntry = new SettingsInitializer<Boolean>(Boolean.class, "NotificationCalendarEntry", false);

    /** 18:00. */
    private static Calendar defaultTime() {
        // Starts from the current date and time, then sets 18:00 and zeroes everything below the
        // minute, so the date part stays today's.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 18);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }
}
