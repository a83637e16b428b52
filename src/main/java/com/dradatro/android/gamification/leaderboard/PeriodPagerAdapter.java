/*
 * Supplies one leaderboard page per period, in the order periods are added, and creates each
 * page's fragment from its period and the shared holder factory. Periods are keyed by their
 * position, so the page count equals the number added. A period without a calendar is given one
 * set to time 0, which its getters read as no date.
 */
package com.dradatro.android.gamification.leaderboard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.dradatro.android.gamification.leaderboard2.LeaderboardFragment;

import java.util.Calendar;

public class PeriodPagerAdapter extends FragmentPagerAdapter {
    private final SparseArray<Period> periods;

    private LeaderboardHolderFactory factory;

    public PeriodPagerAdapter(FragmentManager fm, LeaderboardHolderFactory factory) {
        super(fm);

        periods = new SparseArray<Period>();

        this.factory = factory;
    }
    
    public final void addPeriod(Period period) {
        // The next position is the current count: 0, 1, 2 and so on.
        int position = periods.size();

        if (period.getCalendar() == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);

            period = new Period(period.getName(), calendar, period.getType());
        }
        
        periods.put(position, period);
    }

    @Override
    public Fragment getItem(int pos) {
        Period period = getPeriod(pos);

        // FragmentPagerAdapter calls this only when it has no fragment for the page yet, so each
        // call builds a new fragment.
        return LeaderboardFragment.newInstance(period, factory);
    }

    @Override
    public int getCount() {
        return periods.size();
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        Period period = periods.get(pos);

        // Unknown positions get an empty title.
        return period == null ? "" : period.getName();
    }
    
    public Period getPeriod(int position) {
        Period p = periods.get(position);

        // a period without a calendar gets one set to time 0
        if (p.getCalendar() == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);

            p = new Period(p.getName(), calendar, p.getType());
        }

        return p;
    }

    /**
     * Matches on the period type (the periods share one time), and the first match wins. A null period or no match gives 0, the
     * first page.
     */
    public int findPeriodPosition(Period period) {
        int position = 0;

        if (period != null) {
            for (int i = 0; i < periods.size(); i++) {
                Period p = periods.get(i);

                if (p != null) {
                    if (p.getType() == period.getType()) {
                        position = i;
                        break;
                    }
                }
            }
        }

        return position;
    }
}
