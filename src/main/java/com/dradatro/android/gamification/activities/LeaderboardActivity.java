package com.dradatro.android.gamification.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.base.TitledActivity;
import com.dradatro.android.gamification.leaderboard.LeaderboardItemHolderFactory;
import com.dradatro.android.gamification.leaderboard.Period;
import com.dradatro.android.gamification.leaderboard2.LeaderboardPagerFragment;

import java.util.ArrayList;

/**
 * The detailed leaderboards of one statistic: the extra "type" (0 overall repetitions, 1 record)
 * and the extra "items", the periods, one tab each. The friends filter is offered to pro users only.
 */
public class LeaderboardActivity extends TitledActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Fragment createFragment() {
        return LeaderboardPagerFragment.newInstance(getIntent().getIntExtra("type", 0),
                (ArrayList<Period>) getIntent().getSerializableExtra("items"), new LeaderboardItemHolderFactory(),
                ApplicationStatus.getInstance().getProjectConfiguration().isPro());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
