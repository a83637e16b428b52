package com.dradatro.android.gamification.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.gamification.GamificationServer;
import com.dradatro.android.gamification.leaderboard.PaginatedLeaderboardAdapter;
import com.dradatro.android.gamification.leaderboard.Period;
import com.dradatro.android.gamification.leaderboard2.LeaderboardFragment;
import com.dradatro.android.gamification.leaderboard2.LeaderboardFragment2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The leaderboard screen as the overview's box opens it: one page per period, ranks from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    @Rule
    public final GamificationServer server = new GamificationServer();

    /**
     * Each period page loads the ranks of its own period from the server; the friends filter stays hidden in
     * the lite app.
     */
    @Test
    public void periodPagesShowTheRanksAndTheFriendsFilterStaysHidden() throws Exception {
        server.logIn("ben@mail.example", "Ben");
        server.uploadSession(50);
        server.logIn("anna@mail.example", "Anna");
        server.uploadSession(30);

        // the extras the overview's overall box sends: type 0 and the four periods of one time
        Calendar now = Calendar.getInstance();
        ArrayList<Period> periods = new ArrayList<>();
        periods.add(new Period("Week", now, 2));
        periods.add(new Period("Month", now, 3));
        periods.add(new Period("Year", now, 4));
        periods.add(new Period("Overall", now, 5));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaderboardActivity.class)
                .putExtra("type", 0).putExtra("items", periods);
        ActivityController<LeaderboardActivity> controller = Robolectric.buildActivity(LeaderboardActivity.class, intent).setup();
        final LeaderboardActivity activity = controller.get();

        final LeaderboardFragment2 leaderboard = (LeaderboardFragment2) activity.getSupportFragmentManager().getFragments().get(0);
        final ViewPager pager = (ViewPager) leaderboard.getView().findViewById(R.id.leaderboard_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Month", pager.getAdapter().getPageTitle(1));

        assertPageShows(leaderboard, 0, "Ben", 50f);
        pager.setCurrentItem(3);
        assertPageShows(leaderboard, 3, "Ben", 50f);

        Menu menu = org.robolectric.Shadows.shadowOf(activity).getOptionsMenu();
        assertFalse(menu.findItem(R.id.menu_leaderboard_ranking_friends).isVisible());
        assertFalse(menu.findItem(R.id.menu_leaderboard_ranking_all_users).isVisible());
    }

    /** The page at this position (a child of the leaderboard) lists both users, the leader first. */
    private static void assertPageShows(final LeaderboardFragment2 leaderboard, final int position, String leader, float score) throws Exception {
        final String tag = "android:switcher:" + R.id.leaderboard_pager + ":" + position;
        GamificationServer.waitFor("page " + position, () -> {
            Fragment page = leaderboard.getChildFragmentManager().findFragmentByTag(tag);
            if (!(page instanceof LeaderboardFragment) || page.getView() == null) {
                return false;
            }
            ListView list = (ListView) page.getView().findViewById(R.id.leaderboard_ranking_list);
            return entries(list).size() == 2;
        });
        ListView list = (ListView) leaderboard.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.leaderboard_ranking_list);
        List<LeaderboardStatisticsData> entries = entries(list);
        assertEquals(leader, entries.get(0).getName().trim());
        assertEquals(score, entries.get(0).getScore(), 0.01f);
        assertEquals(Integer.valueOf(1), entries.get(0).getRank());
        assertEquals(Integer.valueOf(2), entries.get(1).getRank());
        TextView title = (TextView) list.getRootView().findViewById(R.id.leaderboard_title);
        assertFalse(title.getText().toString().isEmpty());
    }

    /** The ranks the page shows: the pinned row and the list's rows, each user once, by rank. */
    private static List<LeaderboardStatisticsData> entries(ListView list) {
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        PaginatedLeaderboardAdapter ranks = (PaginatedLeaderboardAdapter) adapter;
        Map<Integer, LeaderboardStatisticsData> byUser = new TreeMap<>();
        if (ranks.hasPinnedData()) {
            byUser.put(ranks.getPinnedData().getRank(), ranks.getPinnedData());
        }
        for (int i = 0; i < ranks.getBaseCount(); i++) {
            byUser.put(ranks.getItem(i).getRank(), ranks.getItem(i));
        }
        return new ArrayList<>(byUser.values());
    }
}
