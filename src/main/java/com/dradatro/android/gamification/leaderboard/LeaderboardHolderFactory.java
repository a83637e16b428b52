/*
 * Makes the holder for each newly inflated row view; every implementation is Serializable.
 */
package com.dradatro.android.gamification.leaderboard;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface LeaderboardHolderFactory extends Serializable {
    BaseLeaderboardHolder createViewHolder(Context context, View view, long currentUserId);
}
