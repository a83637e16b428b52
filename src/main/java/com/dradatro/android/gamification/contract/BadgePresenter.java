/*
 * Declares the presenter for badge views: views attach and detach, and loads keyed by an offset
 * and a Period, whole or paged, report to the BadgeView passed in.
 */
package com.dradatro.android.gamification.contract;

import com.dradatro.android.gamification.leaderboard.Period;

public interface BadgePresenter {
	void attachView(BadgeView view);

	void detachView(BadgeView view);

	void loadBadge(int offset, Period badge, BadgeView overviewView);

	void loadBadgePage(int offset, Period badgePeriod, BadgeView overviewView, int page, int pageSize);

	String describeBadge(Period period);

	void setBadgeFulfilled(Period period, boolean b);
}
