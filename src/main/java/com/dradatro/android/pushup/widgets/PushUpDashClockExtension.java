/*
 * Publishes a DashClock card that shows the user's best push-up count with the current
 * gamification level and the next training day, and opens the login activity when tapped. The host
 * calls onInitialize for each connection and then onUpdateData whenever it wants fresh data. Each
 * update rebuilds the whole card from the database.
 */
package com.dradatro.android.pushup.widgets;

import android.content.Intent;

import com.deep.squat.exercise.master.R;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.dradatro.android.pushup.activities.FitnessAppLoginActivity;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.helpers.DateFormatUtils;
import com.dradatro.android.pushup.helpers.PushUpUtils;

import java.util.Calendar;

public class PushUpDashClockExtension extends DashClockExtension {

    @Override
    protected void onInitialize(boolean isReconnect) {
        super.onInitialize(isReconnect);
        // Asks the host to refresh the card also when the screen turns on, so the record and next
        // training day are current when the user looks.
        setUpdateWhenScreenOn(true);
    }

    @Override
    protected void onUpdateData(int reason) {
        PushUpDatabaseHelper pushUpDatabaseHelper = PushUpDatabaseHelper.getInstance(getApplicationContext());
        int max = pushUpDatabaseHelper.getBestPushupsWithGamification(getApplicationContext());
        Calendar cal = PushUpUtils.getNextTrainingDay(pushUpDatabaseHelper);
        String nextWorkoutDate = DateFormatUtils.formatDayLabel(getApplicationContext(), cal.getTime());
        int icon = PushUpUtils.getGamificationIconRes();
        String levelTitle = getString(PushUpUtils.getGamificationTitleRes());
        // The collapsed status puts record and level on two lines, while the expanded title keeps
        // them on one; e.g. max 40 gives the record label, ": 40", a line break, then the level
        // title.
        String status = getString(R.string.record) + ": " + max + "\n" + levelTitle;
        String expandedTitle = getString(R.string.record) + ": " + max + " " + levelTitle;
        String expandedBody = getString(R.string.next_training) + ": " + nextWorkoutDate;
        Intent intent = new Intent(this, FitnessAppLoginActivity.class);
        publishUpdate(new ExtensionData()
                .visible(true)
                .icon(icon)
                .status(status)
                .expandedTitle(expandedTitle)
                .expandedBody(expandedBody)
                .clickIntent(intent));
    }
}
