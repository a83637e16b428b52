/*
 * Converts Calendar values to and from text with DatePreference's shared formatter, so stored
 * strings and parsed calendars follow one format.
 */
package com.dradatro.android.common.util;

import com.dradatro.android.common.util.preference.DatePreference;

import java.text.ParseException;
import java.util.Calendar;

public class CalendarDateConverter implements StringConverter {

	@Override
	public String convertToString(Object value) {
		// Any value that is not a Calendar fails the cast with ClassCastException.
		return formatDate((Calendar) value);
	}

	@Override
	public Object convertFromString(String value) {
		return parseDate(value);
	}

	public Calendar parseDate(String value) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(DatePreference.formatter().parse(value));
		} catch (ParseException pe) {
			// Text the formatter cannot parse gives DatePreference's default calendar, so callers
			// never see ParseException.
			calendar = DatePreference.defaultCalendar();
		}
		return calendar;
	}

	public String formatDate(Calendar calendar) {
		return DatePreference.formatter().format(calendar.getTime());
	}
}
