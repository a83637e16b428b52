package com.dradatro.android.gamification.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ranges a leaderboard period asks the server for, and how the pager finds a period's page.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodTest {

    /** Around New Year only a week period takes the week's year; day, month and year periods keep the calendar year. */
    @Test
    public void onlyWeekPeriodsUseTheWeekBasedYear() {
        Calendar newYear2016 = new GregorianCalendar(2016, Calendar.JANUARY, 2, 12, 0); // ISO week 53 of 2015
        Period week = new Period("week", newYear2016, 2);
        assertEquals(Integer.valueOf(2015), week.getYear());
        assertEquals(Integer.valueOf(53), week.getWeekOfYear());

        Period month = new Period("month", newYear2016, 3);
        assertEquals(Integer.valueOf(2016), month.getYear());
        assertEquals(Integer.valueOf(1), month.getMonth());
        assertNull(month.getWeekOfYear());

        assertEquals(Integer.valueOf(2016), new Period("year", newYear2016, 4).getYear());

        Calendar endOf2014 = new GregorianCalendar(2014, Calendar.DECEMBER, 31, 12, 0); // ISO week 1 of 2015
        Period day = new Period("day", endOf2014, 1);
        assertEquals(Integer.valueOf(2014), day.getYear());
        assertEquals(Integer.valueOf(365), day.getDayOfYear());
        assertEquals(Integer.valueOf(2015), new Period("week", endOf2014, 2).getYear());
        assertEquals(Integer.valueOf(1), new Period("week", endOf2014, 2).getWeekOfYear());
    }

    /** The overall period names no range; an unknown type is a day. */
    @Test
    public void overallHasNoRangeAndUnknownTypeIsADay() {
        Calendar now = new GregorianCalendar(2016, Calendar.JUNE, 15, 12, 0);
        Period overall = new Period("overall", now, 5);
        assertNull(overall.getYear());
        assertNull(overall.getMonth());
        assertNull(overall.getWeekOfYear());
        assertNull(overall.getDayOfYear());

        Period unknown = new Period("?", now, 9);
        assertEquals(1, unknown.getType());
        assertEquals(Integer.valueOf(167), unknown.getDayOfYear());
    }

    /** The overview makes all periods from one time; each still finds its own page. */
    @Test
    public void pagesAreFoundByPeriodThoughThePeriodsShareOneTime() {
        Calendar now = Calendar.getInstance();
        PeriodPagerAdapter pager = new PeriodPagerAdapter(null, null);
        for (int type = 2; type <= 5; type++) {
            pager.addPeriod(new Period("p" + type, now, type));
        }
        assertEquals(0, pager.findPeriodPosition(new Period("week", now, 2)));
        assertEquals(2, pager.findPeriodPosition(new Period("year", now, 4)));
        assertEquals(3, pager.findPeriodPosition(new Period("overall", now, 5)));
        assertEquals(0, pager.findPeriodPosition(null));
    }
}
