/*
 * Converts Calendar values to and from strings with the formatter supplied by TimePreference, so
 * both directions share one pattern; a string that fails to parse yields TimePreference's default
 * calendar instead of an exception.
 */
package com.dradatro.android.common.util;

import com.dradatro.android.common.util.preference.TimePreference;

import java.text.ParseException;
import java.util.Calendar;

public class CalendarConverter implements StringConverter {

    @Override
    public String convertToString(Object object) {
        // Any object that is not a Calendar fails this cast.
        return formatCalendar((Calendar) object);
    }

    @Override
    public Object convertFromString(String string) {
        return parseCalendar(string);
    }

    public Calendar parseCalendar(String string) {
        Calendar result = Calendar.getInstance();
        try {
            result.setTime(TimePreference.formatter().parse(string));
        } catch (ParseException e) {
            result = TimePreference.defaultCalendar();
        }
        return result;
    }

    public String formatCalendar(Calendar c) {
        return TimePreference.formatter().format(c.getTime());
    }
}
