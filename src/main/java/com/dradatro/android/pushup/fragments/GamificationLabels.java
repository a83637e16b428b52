/*
 * Leaderboard overview fragment that supplies its titles: the overall title comes from a helper,
 * and the record title is picked from the configured gamification app branch.
 */
package com.dradatro.android.pushup.fragments;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.gamification.leaderboard2.LeaderboardOverviewFragment;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.helpers.PushUpUtils;

public class GamificationLabels extends LeaderboardOverviewFragment {
    public static GamificationLabels requestLeaderboard() {
        return new GamificationLabels();
    }

    // Title for the overall view
    @Override
    public int getOverallTitleResId() {
        return PushUpUtils.getGamificationTitleRes();
    }

    // Title for the record views, depending on the app branch
    @Override
    public int getRecordTitleResId() {
        // This assumes the project configuration is a FitnessAppConfiguration; the cast throws
        // otherwise, and a null branch would fail at equals.
        String appBranch = ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getGamificationAppBranch();

        if (appBranch.equals("pullups")) {
            return R.string.pull_up_one;
        } else if (appBranch.equals("pushups")) {
            return R.string.push_up_one;
        } else if (appBranch.equals("situps")) {
            return R.string.sit_up_one;
        } else if (appBranch.equals("squats")) {
            return R.string.squats_one;
        }
        // Any branch other than the four known names falls back to the plural push-up string.
        return R.string.push_up_other;
    }
}
