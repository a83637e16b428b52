/*
 * Opens the leaderboard screen with the extras the overview's overall box sends and checks the
 * ranks the server returns. Two users upload sessions of 50 and 30, and the second stays logged
 * in, so every period puts the first user on top and the viewer at rank 2. The pager fragment is
 * taken from the activity's fragments and its page count and titles are checked. The first and
 * last pages are then inspected through assertPageShows, which finds each page fragment by its
 * pager tag and reads its views and rank adapter through ranks and text.
 */
package com.dradatro.android.gamification.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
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
import com.dradatro.android.gamification.leaderboard2.LeaderboardPagerFragment;

import java.util.ArrayList;
import java.util.Calendar;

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
        // Logging in last makes this user the viewer whose own row the pages list below first
        // place.
        server.logIn("anna@mail.example", "Anna");
        server.uploadSession(30);

        // the extras the overview's overall box sends: type 0 and the four periods of one time
        Calendar now = Calendar.getInstance();
        // Every period shares one Calendar; types 2 to 5 give week, month, year and overall
        // ranges, in the order the pager shows them.
        ArrayList<Period> periods = new ArrayList<>();
        periods.add(new Period("Week", now, 2));
        periods.add(new Period("Month", now, 3));
        periods.add(new Period("Year", now, 4));
        periods.add(new Period("Overall", now, 5));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaderboardActivity.class)
                .putExtra("type", 0).putExtra("items", periods);
        // setup() runs create, start, post-create, resume and visible, so the pager fragment
        // exists before it is looked up.
        ActivityController<LeaderboardActivity> controller = Robolectric.buildActivity(LeaderboardActivity.class, intent).setup();
        final LeaderboardActivity activity = controller.get();

        // The pager fragment is expected to be the first fragment the activity's manager holds.
        final LeaderboardPagerFragment leaderboard = (LeaderboardPagerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        final ViewPager pager = (ViewPager) leaderboard.getView().findViewById(R.id.leaderboard_pager);
        // One page for each period in the extras: four.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Month", pager.getAdapter().getPageTitle(1));

        // Page 0 is built with the pager. Page 3 is beyond the pager's default offscreen range and
        // is built only after the pager moves to it, so setCurrentItem must come before the second
        // check.
        assertPageShows(leaderboard, 0, "Ben", 50f);
        pager.setCurrentItem(3);
        assertPageShows(leaderboard, 3, "Ben", 50f);

        Menu menu = org.robolectric.Shadows.shadowOf(activity).getOptionsMenu();
        // Both ranking filter items are hidden, not only the friends one.
        assertFalse(menu.findItem(R.id.menu_leaderboard_ranking_friends).isVisible());
        assertFalse(menu.findItem(R.id.menu_leaderboard_ranking_all_users).isVisible());
    }

    /** The page at this position (a child of the leaderboard) shows the leader in first place, the viewer Anna listed at rank 2. */
    private static void assertPageShows(final LeaderboardPagerFragment leaderboard, final int position, String leader, float score) throws Exception {
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position; for
        // example, position 3 gives "android:switcher:<id>:3".
        final String tag = "android:switcher:" + R.id.leaderboard_pager + ":" + position;
        // A page counts as loaded once it is a LeaderboardFragment with a view whose rank adapter
        // has rows; an empty adapter means the ranks are not in yet.
        GamificationServer.waitFor("page " + position, () -> {
            Fragment page = leaderboard.getChildFragmentManager().findFragmentByTag(tag);
            return page instanceof LeaderboardFragment && page.getView() != null && ranks(page.getView()).getBaseCount() > 0;
        });
        View page = leaderboard.getChildFragmentManager().findFragmentByTag(tag).getView();
        View first = page.findViewById(R.id.leaderboard_first);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(leader, text(first, R.id.list_item_leaderboard_ranking_name));
        assertEquals("1", text(first, R.id.list_item_leaderboard_ranking_rank));
        // The score view shows a whole number, so 50f is compared as "50".
        assertEquals(String.valueOf((int) score), text(first, R.id.list_item_leaderboard_ranking_score));
        // Item 0 of the list below first place is the viewer's own row; the name is trimmed before
        // comparing.
        LeaderboardStatisticsData viewer = ranks(page).getItem(0);
        assertEquals("Anna", viewer.getName().trim());
        assertEquals(Integer.valueOf(2), viewer.getRank());
        assertFalse(text(page, R.id.leaderboard_title).isEmpty());
    }

    /** The ranks listed below the first place. */
    private static PaginatedLeaderboardAdapter ranks(View page) {
        ListView list = (ListView) page.findViewById(R.id.leaderboard_ranking_list);
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, so
        // the adapter is unwrapped before the cast.
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        return (PaginatedLeaderboardAdapter) adapter;
    }

    private static String text(View root, int id) {
        // Trimming keeps spaces around the shown text from breaking the exact comparisons.
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }
}
