/*
 * Callbacks a presenter uses to deliver a leaderboard result with the caller's own entry kept
 * separate, to report errors as type, code and message, and to toggle loading; getBadge exposes
 * the view's Period.
 */
package com.dradatro.android.gamification.contract;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsResponse;

import com.dradatro.android.gamification.leaderboard.Period;

public interface BadgeView {
	void onLeaderboardLoaded(int offset, boolean otherEntries, LeaderboardStatisticsData ownEntry, LeaderboardStatisticsResponse leaderboardEntries);
	void onUpdateError(int errorType, int errorCode, String errorMessage);
	void setLoading(boolean loading);

	Period getBadge();
}
