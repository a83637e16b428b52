/*
 * Hosts a tab strip and view pager of leaderboard periods and acts as the presenter that loads
 * each tab's ranking from the web service. onCreateView fills the adapter from the argument
 * periods, and each page's BadgeView registers through attachView and asks for data through
 * loadBadge or loadBadgePage. Both loaders build a statistics request for the current user and
 * pass it to fetchEntries. fetchEntries works out whether more pages exist and reports to the
 * BadgeView on the UI thread. The shared showFriends flag picks friends or all users for every
 * request, and the options menu flips it and pushes it to the registered views.
 */
package com.dradatro.android.gamification.leaderboard2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsRequest;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.ui.activities.base.ToolbarHost;
import com.astuetz.PagerSlidingTabStrip;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gamification.GamificationResourceIds;
import com.dradatro.android.gamification.contract.BadgePresenter;
import com.dradatro.android.gamification.contract.BadgeView;
import com.dradatro.android.gamification.leaderboard.LeaderboardHolderFactory;
import com.dradatro.android.gamification.leaderboard.Period;
import com.dradatro.android.gamification.leaderboard.PeriodPagerAdapter;
import com.dradatro.android.webservice.Converter;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Results are only delivered while the requesting period's type matches the tab currently shown in
 * viewPager; otherwise requests are skipped and late replies are dropped.
 */
public class LeaderboardPagerFragment extends Fragment implements BadgePresenter
{
    public static int pageSize = 50;
    private ViewPager viewPager;
    private LeaderboardHolderFactory viewHolder;
    private PeriodPagerAdapter pagerAdapter;
    private int type;
    private boolean pro;
    /**
     * Periods from the arguments, one pager page per entry, in this order; onCreateView iterates
     * it, so it must be non-null.
     */
    private ArrayList<Period> items;
    /**
     * Forced to the value of pro in onCreate, so a fragment that is not pro always queries all
     * users and never shows the toggle.
     */
    private boolean showFriends = true;
    /**
     * Set by setBadgeFulfilled for the visible tab; while true the menu hides both toggle items so
     * the scope cannot change mid-load.
     */
    private boolean loading = false;

    /**
     * Page views registered through attachView; every one receives the new showFriends value when
     * the menu toggles it.
     */
    private final List<BadgeView> tabListeners = new ArrayList<BadgeView>();

    /**
     * Shortcut that creates the fragment in pro mode, so the friends and all users toggle is
     * available.
     */
    public static LeaderboardPagerFragment newInstance(int type, ArrayList<Period> items, LeaderboardHolderFactory viewHolder)
    {
        return newInstance(type, items, viewHolder, true);
    }

    /**
     * Everything goes into the argument bundle, so the factory and periods must be Serializable
     * and are restored from there when the fragment is recreated.
     */
    public static LeaderboardPagerFragment newInstance(int type, ArrayList<Period> items, LeaderboardHolderFactory viewHolder, boolean pro)
    {
        LeaderboardPagerFragment fragment = new LeaderboardPagerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        arguments.putSerializable("viewHolder", viewHolder);
        arguments.putSerializable("items", items);
        arguments.putSerializable("isPro", pro);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A missing type falls back to 1, which selects the "max_repetitions" key and the record
        // title.
        type = getArguments().getInt("type", 1);
        viewHolder = (LeaderboardHolderFactory) getArguments().getSerializable("viewHolder");
        pro = getArguments().getBoolean("isPro");
        items = (ArrayList<Period>) getArguments().getSerializable("items");

        showFriends = pro;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The pager must exist before the adapter is attached, and the tab strip needs the pager
        // before it can build its tabs.
        View rootView = inflater.inflate(GamificationResourceIds.layout.fragment_leaderboard_tab, container, false);

        pagerAdapter = new PeriodPagerAdapter(this.getChildFragmentManager(), viewHolder);
        for (Period period : items)
        {
            pagerAdapter.addPeriod(period);
        }
        viewPager = (ViewPager) rootView.findViewById(GamificationResourceIds.id.leaderboard_pager);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) rootView.findViewById(GamificationResourceIds.id.activity_leaderbard_indicator);
        tabStrip.setViewPager(viewPager);
        // The listener is set on the tab strip rather than the pager because the strip takes over
        // the pager's page-change listener and forwards events to this one.
        tabStrip.setOnPageChangeListener(pageChangeListener);

        // The posted call runs after the pager has laid out and added its child fragments, so the
        // tag lookup in onPageSelected can find the first page and give it the current showFriends
        // value.
        viewPager.setCurrentItem(0, false);
        viewPager.post(new Runnable()
        {
            @Override
            public void run()
            {
                pageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }
        });

        // With a single period there is nothing to switch between, so the tab row is hidden.
        if (pagerAdapter.getCount() == 1)
        {
            // we don't need indicator.
            tabStrip.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        FacebookSessionManager.getInstance(getActivity()).onResume(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(GamificationResourceIds.menu.menu_leaderboard_ranking, menu);

        // Without pro both scope items are hidden; otherwise only the item that switches away from
        // the current scope is shown, and neither is shown during a load.
        if (!pro)
        {
            menu.findItem(GamificationResourceIds.id.menu_leaderboard_ranking_friends).setVisible(false);
            menu.findItem(GamificationResourceIds.id.menu_leaderboard_ranking_all_users).setVisible(false);
        }
        else
        {
            menu.findItem(GamificationResourceIds.id.menu_leaderboard_ranking_friends).setVisible(!showFriends);
            menu.findItem(GamificationResourceIds.id.menu_leaderboard_ranking_all_users).setVisible(showFriends);

            if (loading)
            {
                menu.findItem(GamificationResourceIds.id.menu_leaderboard_ranking_friends).setVisible(false);
                menu.findItem(GamificationResourceIds.id.menu_leaderboard_ranking_all_users).setVisible(false);
            }
            else
            {
                menu.findItem(GamificationResourceIds.id.menu_leaderboard_ranking_friends).setVisible(!showFriends);
                menu.findItem(GamificationResourceIds.id.menu_leaderboard_ranking_all_users).setVisible(showFriends);
            }

            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        int itemId = item.getItemId();
        // Both items toggle showFriends; invalidateOptionsMenu rebuilds the menu so the other item
        // appears, then the registered tab views are told the new scope.
        if (itemId == GamificationResourceIds.id.menu_leaderboard_ranking_friends
                || itemId == GamificationResourceIds.id.menu_leaderboard_ranking_all_users)
        {
            result = true;

            showFriends = !showFriends;
            getActivity().invalidateOptionsMenu();

            notifyTabListeners();
        }

        // Any other item goes to the default handling so the hosting activity can still process
        // it.
        if (!result)
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public String describeBadge(Period period)
    {
        // Type 1 is titled as a record and every other type as overall; the suffix names the
        // current scope, e.g. type 1 with friends gives the record title, " - ", then the friends
        // string.
        String title = type == 1 ? getString(GamificationResourceIds.string.leaderboard_record) : getString(GamificationResourceIds.string.leaderboard_overall);
        String description = title + " - ";

        return showFriends ? description + getString(GamificationResourceIds.string.my_friends) : description + getString(GamificationResourceIds.string.all_users);
    }

    /**
     * Page loads use the caller's offset and limit directly, with no own entry to remove, so
     * fetchEntries relies on the short-page check to find the end of the list.
     */
    @Override
    public void loadBadgePage(final int id, Period period, final BadgeView badgeView, final int offset, final int limit)
    {
        // Requests for a period other than the visible tab's are ignored (periods differ by type).
        if (period.getType() == pagerAdapter.getPeriod(viewPager.getCurrentItem()).getType())
        {
            String appName = ApplicationStatus.getInstance().getProjectConfiguration().getLeaderBoardApplicationName();

            Converter<LeaderboardStatisticsRequest, LeaderboardStatisticsResponse> leaderboardStatistics = WebserviceRequests.leaderboardStatistics(
                    ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().intValue(), limit, offset, null, showFriends, true,
                    period.getDayOfYear(), period.getWeekOfYear(), period.getMonth(), period.getYear(), null);

            // The current showFriends value goes in as fetchEntries' isCellular argument, and
            // offset and limit become limitStart and limitEnd.
            fetchEntries(id, showFriends, offset, limit, appName, getStatisticsKey(type), leaderboardStatistics, null, badgeView);
        }
    }

    /**
     * Loads a tab in two steps: a request with 1 and 1 in the limit and offset positions, whose
     * first entry, if any, becomes ownLeaderboard, followed by the list request made in onSuccess.
     */
    @Override
    public void loadBadge(final int id, final Period period, final BadgeView badgeView)
    {
        if (period.getType() == pagerAdapter.getPeriod(viewPager.getCurrentItem()).getType())
        {
            final String appName = ApplicationStatus.getInstance().getProjectConfiguration().getLeaderBoardApplicationName();
            Converter<LeaderboardStatisticsRequest, LeaderboardStatisticsResponse> leaderboardRequest = WebserviceRequests.leaderboardStatistics(
                    ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().intValue(), 1, 1, null, showFriends, true,
                    period.getDayOfYear(), period.getWeekOfYear(), period.getMonth(), period.getYear(), null);

            Webservice.getLeaderboard(leaderboardRequest, appName, getStatisticsKey(type), new WebServiceCallback()
            {
                @Override
                public void onSuccess(int http_status_code, Object response)
                {
                    // Replies arriving after the activity is gone or finishing are dropped, since
                    // nothing is left to update.
                    if (getActivity() != null && !getActivity().isFinishing())
                    {
                        if (response != null && response instanceof LeaderboardStatisticsResponse)
                        {
                            LeaderboardStatisticsResponse leaderboardResponse = (LeaderboardStatisticsResponse) response;
                            LeaderboardStatisticsData ownLeaderboard = (leaderboardResponse.getEntries() != null && leaderboardResponse.getEntries().size() > 0) ?
                                    leaderboardResponse.getEntries().get(0) : null;
                            // Limit and offset are null here with 100 in the next argument, and
                            // fetchEntries gets -1 for both limits, so the end of the list is
                            // decided by entry numbers rather than page size.
                            Converter<LeaderboardStatisticsRequest, LeaderboardStatisticsResponse> request = WebserviceRequests.leaderboardStatistics(
                                    ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().intValue(), null, null, 100, showFriends, true,
                                    period.getDayOfYear(), period.getWeekOfYear(), period.getMonth(), period.getYear(), null);
                            fetchEntries(id, false, -1, -1, appName, getStatisticsKey(type), request, ownLeaderboard, badgeView);
                        }
                        else
                        {
                            // like the other error paths, the view is updated on the UI thread
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    badgeView.onUpdateError(id, 2, "No data received.");
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(int http_status_code, Exception exception, String message)
                {
                    if (getActivity() != null && !getActivity().isFinishing())
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                badgeView.onUpdateError(id, 1, "Failed to retrieve first ranked");
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Shared by both loaders; limitStart and limitEnd of -1 mean no page size is known, and
     * ownLeaderboard, when set, is removed from the top of the list before counting.
     */
    private void fetchEntries(final int id, final boolean isCellular, final int limitStart, final int limitEnd, final String projectName,
                              final String type, Converter<LeaderboardStatisticsRequest, LeaderboardStatisticsResponse> leaderboardRequest,
                              final LeaderboardStatisticsData ownLeaderboard, final BadgeView badgeView)
    {
        Webservice.getLeaderboard(leaderboardRequest, projectName, type, new WebServiceCallback()
        {
            @Override
            public void onSuccess(final int http_status_code, final Object response)
            {
                // A reply is delivered only if the view has no badge yet or its badge's type still
                // matches the visible tab, so a reply for a tab the user has left is discarded.
                if ((badgeView.getBadge() == null || badgeView.getBadge().getType() == pagerAdapter.getPeriod(viewPager.getCurrentItem()).getType())
                        && getActivity() != null && !getActivity().isFinishing())
                {
                    //noinspection ConstantConditions
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            boolean hasMore = false;
                            if (response != null && response instanceof LeaderboardStatisticsResponse)
                            {
                                LeaderboardStatisticsResponse leaderboardResponse = (LeaderboardStatisticsResponse) response;
                                if (leaderboardResponse.getEntries() != null)
                                {
                                    // Taking out the caller's own row shortens the page by one, so
                                    // removedCount lowers the expected size by the same amount.
                                    boolean isOwnLeaderboardVisible = removeOwnEntry(leaderboardResponse.getEntries(), ownLeaderboard);
                                    final int receivedDataSize = leaderboardResponse.getEntries().size();
                                    int removedCount = isOwnLeaderboardVisible ? 1 : 0;

                                    // Example: offset 1 and limit 50 expect 50 - 1 + 1 = 50 rows;
                                    // receiving 30 is a short page, so the total becomes 30 and
                                    // hasMore stays false.
                                    if (limitEnd != -1 && limitStart != -1 && receivedDataSize < limitEnd - limitStart + 1 - removedCount)
                                    {
                                        //limit was applied, but fewer entries received than requested, it must be the last page
                                        leaderboardResponse.setTotalEntries(receivedDataSize);
                                    }
                                    else if (receivedDataSize != 0)
                                    {
                                        Integer lastEntryNr = leaderboardResponse.getEntries().get(receivedDataSize - 1).getEntryNumber();
                                        if (lastEntryNr != null && lastEntryNr.intValue() == leaderboardResponse.getTotalEntries().intValue())
                                        {
                                            // the last entry is the last one on the server
                                            leaderboardResponse.setTotalEntries(receivedDataSize);
                                        }
                                        else
                                        {
                                            hasMore = true;
                                        }
                                    }

                                    // An empty entry list with no limits reaches here with hasMore
                                    // false and the server total unchanged.
                                    badgeView.onLeaderboardLoaded(id, hasMore, ownLeaderboard, leaderboardResponse);
                                }
                                else
                                {
                                    badgeView.onUpdateError(id, 2, "Empty response");
                                }
                            }
                            else
                            {
                                // A status of -500 is reported as result code 1 and any other
                                // status as 3; the error path below maps codes the same way.
                                int resultCode = http_status_code == -500 ? 1 : 3;
                                badgeView.onUpdateError(id, resultCode, "Unknown error");
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final int http_status_code, Exception exception, final String message)
            {
                // leaderboard not loaded
                if (getActivity() == null || getActivity().isFinishing() || (badgeView.getBadge() != null && badgeView.getBadge().getType() != pagerAdapter.getPeriod(viewPager.getCurrentItem()).getType()))
                {
                    return;
                }

                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int resultCode = http_status_code == -500 ? 1 : 3;
                        badgeView.onUpdateError(id, resultCode, message);
                    }
                });
            }
        });
    }

    /**
     * Only the first entry is compared, by user id; the list is changed in place, and true means
     * one row was taken out.
     */
    private boolean removeOwnEntry(List<LeaderboardStatisticsData> entries, LeaderboardStatisticsData ownLeaderboard)
    {
        if (entries != null && ownLeaderboard != null && entries.size() > 0)
        {
            LeaderboardStatisticsData topEntry = entries.get(0);

            if (topEntry.getUserId().intValue() == ownLeaderboard.getUserId().intValue())
            {
                entries.remove(0);
                return true;
            }
        }
        return false;
    }

    /**
     * On each page change the newly shown tab's fragment is looked up by the pager's tag and given
     * the current showFriends value.
     */
    final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            String tag = getFragmentTag(position);

            Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
            // The lookup returns null when the page has not been added yet; then nothing is
            // updated and the posted call in onCreateView or a later selection has to cover it.
            if (fragment != null && fragment instanceof BadgeView)
            {
                ((BadgeView) fragment).setLoading(showFriends);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i)
        {

        }
    };

    /**
     * Pushes the toggled scope to every view registered through attachView.
     */
    private void notifyTabListeners()
    {
        for (BadgeView listener : tabListeners)
        {
            listener.setLoading(showFriends);
        }
    }

    /**
     * The contains check keeps a view from being registered twice, so it is notified only once per
     * toggle.
     */
    @Override
    public void attachView(BadgeView badgeView)
    {
        if (!tabListeners.contains(badgeView))
        {
            tabListeners.add(badgeView);
        }
    }

    @Override
    public void detachView(BadgeView badgeView)
    {
        tabListeners.remove(badgeView);
    }

    /**
     * Only the period shown in the current tab may change the loading state, menu and toolbar
     * progress, so a background tab finishing does not clear the visible tab's spinner.
     */
    @Override
    public void setBadgeFulfilled(Period period, boolean isLoading)
    {
        // activity is finishing, nothing to update
        if (getActivity().isFinishing())
        {
            return;
        }

        int currentTab = viewPager.getCurrentItem();
        if (currentTab == pagerAdapter.findPeriodPosition(period))
        {
            loading = isLoading;
            getActivity().invalidateOptionsMenu();

            // The progress indicator is only driven when the host activity implements ToolbarHost;
            // otherwise only the menu reflects the loading state.
            if (getActivity() instanceof ToolbarHost)
            {
                if (isLoading)
                {
                    ((ToolbarHost)getActivity()).showProgress();
                }
                else
                {
                    ((ToolbarHost)getActivity()).hideProgress();
                }
            }
        }
    }

    /**
     * Maps the numeric leaderboard type to the statistics key sent with each request; unknown
     * types use "max_repetitions", the same as type 1.
     */
    private String getStatisticsKey(int type)
    {
        switch (type)
        {
        case 2:
            return "score";
        case 1:
            return "max_repetitions";
        case 0:
            return "repetitions";
        case 5:
            return "distance";
        case 4:
            return "activeMinutes";
        case 3:
            return "steps";
        default:
            return "max_repetitions";
        }
    }

    /**
     * Follows the tag format FragmentPagerAdapter gives its pages, built from the pager's view id
     * and the position; the lookup in onPageSelected only finds a page if the adapter tags its
     * fragments this way.
     */
    private String getFragmentTag(int i)
    {
        return "android:switcher:" + GamificationResourceIds.id.leaderboard_pager + ":" + i;
    }
}
