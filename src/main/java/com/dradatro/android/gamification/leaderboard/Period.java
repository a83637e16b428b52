/*
 * Describes a leaderboard time span by display name, type and a point in time, and derives the
 * date fields that identify it. The day, week and month getters answer only for their own type;
 * all return null for time 0, and the year is null for the all-time type. Week periods report the
 * week-based year.
 */
package com.dradatro.android.gamification.leaderboard;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

public final class Period implements Serializable {
    private final String name;
    
    private final int type;

    private final Calendar calendar;

    public Period(String name, Calendar calendar, int type) {
        this.name = name;

        // Copies the caller's time into a German-locale calendar, so week numbers follow the
        // Monday-first, four-day-minimum rule whatever the device locale, and later changes to the
        // caller's calendar have no effect.
        Calendar calendarFake = Calendar.getInstance(Locale.GERMANY);
        calendarFake.setTimeInMillis(calendar.getTimeInMillis());
        
        this.calendar = calendarFake;

        // 1 = day, 2 = week, 3 = month, 4 = year, 5 = all time; anything unknown falls back to day
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                break;
                
            default:
                type = 1;
                break;
        }
        
        this.type = type;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Integer getDayOfYear() {
        if (calendar == null || calendar.getTimeInMillis() == 0 || type != 1 || getYear() == null) {
            return null;
        }
        else {
            return calendar.get(Calendar.DAY_OF_YEAR);
        }
    }

    public Integer getWeekOfYear() {
        if (calendar == null || calendar.getTimeInMillis() == 0 || type != 2 || getYear() == null) {
            return null;
        }
        else {
            return calendar.get(Calendar.WEEK_OF_YEAR);
        }
    }

    public Integer getMonth() {
        if (calendar == null || calendar.getTimeInMillis() == 0 || type != 3 || getYear() == null) {
            return null;
        }
        else {
            // Calendar months start at 0, so March gives 3.
            return calendar.get(Calendar.MONTH) + 1;
        }
    }

    public Integer getYear() {
        if (calendar == null || calendar.getTimeInMillis() == 0 || type == 5) {
            return null;
        }
        else {
            return type == 2 ? getYearFor(calendar) : calendar.get(Calendar.YEAR);
        }
    }

    /**
     * Gives the week-based year, used for week periods only. If the first days of January fall in week 52/53, they count as
     * the previous year. If late December falls in week 1, it counts as the next year.
     */
    private Integer getYearFor(Calendar calendar) {
        // With four-day minimum weeks, weeks 52 and 53 reach at most three days into January, and
        // week 1 starts on 29 December at the earliest.
        if (calendar.get(Calendar.WEEK_OF_YEAR) >= 52 && calendar.get(Calendar.DAY_OF_MONTH) <= 3) {
            return calendar.get(Calendar.YEAR) - 1;
        }
        else if (calendar.get(Calendar.WEEK_OF_YEAR) == 1 && calendar.get(Calendar.DAY_OF_MONTH) >= 29) {
            return calendar.get(Calendar.YEAR) + 1;
        }
        else {
            return calendar.get(Calendar.YEAR);
        }
    }
}
