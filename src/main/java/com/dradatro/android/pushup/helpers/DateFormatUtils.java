/*
 * Static helpers that turn durations and Dates into display strings. The relative formatters
 * return the localized "today" or "tomorrow" string when the date falls on the current or next
 * calendar day. Otherwise they fall back to a formatter, using the default timezone and locale.
 * isSameDay compares only year and day-of-year, so the time of day is ignored.
 */
package com.dradatro.android.pushup.helpers;

import android.content.Context;

import com.deep.squat.exercise.master.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {

    /**
     * Hours wrap at 24 and days are dropped. For example, 90,061,000 ms is 25 h 1 min 1 s, which
     * formats as "01:01:01".
     */
    public static String formatDuration(long durationMillis) {
        int seconds = (int) (durationMillis / 1000) % 60;
        int minutes = (int) (durationMillis / (60 * 1000) % 60);
        int hours = (int) (durationMillis / (60 * 60 * 1000) % 24);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String formatMonthYear(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy");
        return df.format(date);
    }

    public static String formatYear(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        return df.format(date);
    }

    /* "Today", "Tomorrow" or date */

    public static String formatRelativeDate(Context context, Date date, SimpleDateFormat dateFormatter) {
        Calendar givenDate = Calendar.getInstance();
        givenDate.setTimeInMillis(date.getTime());

        Calendar now = Calendar.getInstance();
        // Day matching uses year plus day-of-year, so a time late tonight still counts as today.
        if (isSameDay(now, givenDate)) {
            return context.getString(R.string.today);
        }

        // Moving now forward one day also carries across month and year ends, so the tomorrow test
        // works on the last day of a year.
        now.add(Calendar.DAY_OF_YEAR, 1);
        if (isSameDay(now, givenDate)) {
            return context.getString(R.string.tomorrow);
        }
        return dateFormatter.format(date);
    }

    public static String formatDayLabel(Context context, Date date) {
        Calendar givenDate = Calendar.getInstance();
        givenDate.setTimeInMillis(date.getTime());

        Calendar now = Calendar.getInstance();
        if (isSameDay(now, givenDate)) {
            return context.getString(R.string.today);
        }

        now.add(Calendar.DAY_OF_YEAR, 1);
        if (isSameDay(now, givenDate)) {
            return context.getString(R.string.tomorrow);
        }
        // This reads the year from now, which by this point has already moved forward one day.
        String year = String.valueOf(now.get(Calendar.YEAR));

        SimpleDateFormat d = new SimpleDateFormat("EE");
        java.text.DateFormat df = android.text.format.DateFormat.getLongDateFormat(context);

        // Joins the short weekday with the locale's long date, then removes that year. Trimming
        // and dropping a trailing comma handles locales where the year comes last.
        String text = d.format(date) + ", " + df.format(date);
        text = text.replace(year, "").trim();
        if (text.endsWith(",")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    public static String formatDateMedium(Date date) {
        Calendar gc = Calendar.getInstance();
        gc.setTimeInMillis(date.getTime());
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return dateFormat.format(gc.getTime());
    }

    /** The date in the locale's long form, e.g. "March 15, 2026". */
    public static String formatDateLong(Date date) {
        return DateFormat.getDateInstance(DateFormat.LONG).format(date);
    }

    /**
     * Both Calendars must use the same timezone for this comparison to hold; here both come from
     * Calendar.getInstance().
     */
    private static boolean isSameDay(Calendar lhs, Calendar rhs) {
        return lhs.get(Calendar.YEAR) == rhs.get(Calendar.YEAR) &&
                lhs.get(Calendar.DAY_OF_YEAR) == rhs.get(Calendar.DAY_OF_YEAR);
    }
}
