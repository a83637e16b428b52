/*
 * Default factory, used when an adapter gets none: each call makes a new item holder for the given
 * row view and user id.
 */
package com.dradatro.android.gamification.leaderboard;

import android.content.Context;
import android.view.View;

public class LeaderboardItemHolderFactory implements LeaderboardHolderFactory {
    @Override
    public BaseLeaderboardHolder createViewHolder(Context context, View view, long currentUserId) {
        return new LeaderboardItemHolder(context, view, currentUserId);
    }
}
