/*
 * Base for leaderboard row holders: it keeps the row view, the user id given at creation and a
 * locale integer formatter, and subclasses fill the row in bind.
 */
package com.dradatro.android.gamification.leaderboard;

import android.view.View;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;

import java.text.NumberFormat;

public abstract class BaseLeaderboardHolder {
    View itemView;

    protected NumberFormat numberFormat;
    protected long currentUserId = -1;

    public BaseLeaderboardHolder(View itemView, long currentUserId) {
        this.itemView = itemView;
        this.currentUserId = currentUserId;
        numberFormat = NumberFormat.getIntegerInstance();
    }

    public abstract void bind(LeaderboardStatisticsData itemData, int position, int count, boolean highlightChanges);
}
