/*
 * Adds the leaderboard overview fragment to a bare activity after one user uploads sessions of 30
 * and 20, then reads the overall and record boxes as flattened text. The overall box should hold
 * the sum 50 and the record box the best single session 30, each next to the user's name. In the
 * lite configuration, clicking the overall box starts an ACTION_VIEW intent at the pro app's
 * market URL.
 */
package com.dradatro.android.gamification.leaderboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.gamification.GamificationServer;
import com.dradatro.android.pushup.fragments.GamificationLabels;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The leaderboard tab's overview against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardOverviewFragmentTest {

    @Rule
    public final GamificationServer server = new GamificationServer();

    /** After a session upload the boxes show the user's total and record; in the lite app a box opens the pro app's page. */
    @Test
    public void boxesShowTheUsersTotalsAfterAnUpload() throws Exception {
        server.logIn("anna@mail.example", "Anna");
        server.uploadSession(30);
        server.uploadSession(20);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its box views can be found right
        // after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, GamificationLabels.requestLeaderboard()).commitNow();

        final ViewGroup overall = (ViewGroup) activity.findViewById(R.id.fragment_leaderboard_overview_box_overall);
        final ViewGroup record = (ViewGroup) activity.findViewById(R.id.fragment_leaderboard_overview_box_record);
        // The boxes are waited on through the user's name, which appears once the server's data is
        // bound; only then are the numbers checked.
        GamificationServer.waitFor("both boxes", () -> text(overall).contains("Anna") && text(record).contains("Anna"));
        // The flattened text is passed as the message, so a failure shows what the box held.
        assertTrue(text(overall), text(overall).contains("50"));
        assertTrue(text(record), text(record).contains("30"));

        overall.performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ApplicationStatus.getInstance().getProjectConfiguration().getProAppMarketUrl(), opened.getDataString());
    }

    /**
     * Concatenates every TextView below the view depth first, each followed by a space, so
     * neighbouring values such as 5 and 0 do not merge into a false 50.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
