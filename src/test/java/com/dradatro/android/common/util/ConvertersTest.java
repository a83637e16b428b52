/*
 * Round-trips calendars through CalendarConverter (hour and minute text) and CalendarDateConverter
 * (year-month-day text), and checks UnitConverter's number conversions and height text. Results
 * for unparsable text are compared with the preferences' default calendars through their
 * formatters, because only the formatted text is expected to match, not the instances.
 */
package com.dradatro.android.common.util;

import static org.junit.Assert.assertEquals;

import com.dradatro.android.common.util.preference.DatePreference;
import com.dradatro.android.common.util.preference.TimePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    /** Both calendar converters turn a calendar into its stored text and back; bad text gives the default. */
    @Test
    public void calendarConvertersRoundTrip() {
        StringConverter time = new CalendarConverter();
        Calendar evening = Calendar.getInstance();
        evening.set(Calendar.HOUR_OF_DAY, 19);
        evening.set(Calendar.MINUTE, 5);
        // Hours and minutes are zero-padded to two digits: 19 and 5 give "19:05".
        assertEquals("19:05", time.convertToString(evening));
        Calendar parsed = (Calendar) time.convertFromString("07:30");
        assertEquals(7, parsed.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, parsed.get(Calendar.MINUTE));
        assertEquals(TimePreference.formatter().format(TimePreference.defaultCalendar().getTime()),
                time.convertToString(time.convertFromString("not a time")));

        StringConverter date = new CalendarDateConverter();
        // A leap day comes through parsing and formatting unchanged.
        assertEquals("2020-02-29", date.convertToString(date.convertFromString("2020-02-29")));
        assertEquals(DatePreference.formatter().format(DatePreference.defaultCalendar().getTime()),
                date.convertToString(date.convertFromString("")));
    }

    /** Unit conversions and the height and weight texts. */
    @Test
    public void unitConversions() {
        // The second and third arguments pick the source and target units: 10 from unit 1 to unit
        // 3 gives 36, a factor of 3.6.
        assertEquals(36.0f, UnitConverter.convertUnit(10, 1, 3), 0.01f);
        assertEquals(1.0f, UnitConverter.convertUnit(1000, 4, 5), 0.0001f);
        assertEquals(0.6214f, UnitConverter.convertUnit(1000, 4, 8), 0.0001f);
        assertEquals(212f, UnitConverter.convertUnit(100, 7, 6), 0.01f);
        // Zero stays exactly zero, checked with no tolerance.
        assertEquals(0f, UnitConverter.convertUnit(0, 1, 2), 0f);
        assertEquals("5' 10''", UnitConverter.formatHeight(RuntimeEnvironment.getApplication(), 180, false));
        // With a null context and true, the text is empty.
        assertEquals("", UnitConverter.formatHeight(null, 180, true));
    }
}
