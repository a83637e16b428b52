/*
 * Shows one leaderboard period as a paged ranking list, with a first-place header above it and two
 * floating copies of the user's own row that stick to the top or bottom edge when that row is
 * scrolled out of view. The parent fragment or activity, as BadgePresenter, does the loading.
 * setLoading resets all state and asks for the initial page. The presenter answers through
 * onLeaderboardLoaded or onUpdateError. Scrolling near either end of the loaded range asks for
 * further pages. The loading flag and the recorded requestType keep one request in flight and drop
 * answers to superseded requests.
 */
package com.dradatro.android.gamification.leaderboard2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsResponse;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gamification.GamificationResourceIds;
import com.dradatro.android.gamification.contract.BadgePresenter;
import com.dradatro.android.gamification.contract.BadgeView;
import com.dradatro.android.gamification.leaderboard.LeaderboardHolderFactory;
import com.dradatro.android.gamification.leaderboard.PaginatedLeaderboardAdapter;
import com.dradatro.android.gamification.leaderboard.Period;

import java.util.ArrayList;
import java.util.Calendar;

public class LeaderboardFragment extends Fragment implements BadgeView {

	/**
	 * Period whose data is shown; onCreate may replace it with a copy that has a calendar at epoch
	 * 0.
	 */
	private Period period;
	/**
	 * User's own entry from the most recent response that contained it; feeds the sticky views.
	 */
	private LeaderboardStatisticsData userEntry = null;
	private boolean clearOnUpdate;
	private PaginatedLeaderboardAdapter adapter;
	private ListView listView;
	/**
	 * Item id to restore the scroll position to; -1 means nothing is saved.
	 */
	private long savedItemId = -1L;
	private int savedOffset = 0;
	private boolean hasMoreEntries = false;
	private LeaderboardHolderFactory viewConfig;
	private FrameLayout rankingContainer;
	private ViewGroup firstPlaceContainer;
	private TextView emptyView;
	private BadgePresenter statisticsProvider;
	private int userId;
	private TextView titleView;
	private boolean loading;
	private View firstPlaceView;
	/**
	 * Type of the request last sent: 0 initial, 1 page, 2 jump to own row, 3 top of list. Only a
	 * response of the same type is applied.
	 */
	private int requestType;
	private View stickyTopView;
	private View stickyBottomView;

	/**
	 * Sticky view state: -1 top shown, 0 both hidden, 1 bottom side chosen, -2 unknown so the next
	 * update reapplies visibility.
	 */
	private int stickyState = -2;

	/**
	 * The argument keys "time" and "viewHolder" are read back in onCreate, so both values must be
	 * Serializable.
	 */
	public static LeaderboardFragment newInstance(Period period, LeaderboardHolderFactory viewConfig) {
		LeaderboardFragment f = new LeaderboardFragment();
		Bundle args = new Bundle();
		args.putSerializable("time", period);
		args.putSerializable("viewHolder", viewConfig);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		period = (Period) getArguments().getSerializable("time");

		// A period without a calendar gets one set to epoch millis 0, keeping its name and type.
		if (period.getCalendar() == null) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(0);
			period = new Period(period.getName(), cal, period.getType());
		}
		// A parent fragment takes precedence over the activity as presenter. If the chosen host
		// does not implement BadgePresenter, the fragment fails at creation instead of on first
		// load.
		if (getParentFragment() != null) {
			if (getParentFragment() instanceof BadgePresenter) {
				statisticsProvider = (BadgePresenter) getParentFragment();
			} else {
				throw new ClassCastException("Parent-Fragment must implement LeaderboardStatisticsProvider");
			}
		} else {
			if (getActivity() instanceof BadgePresenter) {
				statisticsProvider = (BadgePresenter) getActivity();
			} else {
				throw new ClassCastException("Activity must implement LeaderboardStatisticsProvider");
			}

		}

		viewConfig = (LeaderboardHolderFactory) getArguments().getSerializable("viewHolder");
		// Id of the signed-in user, matched against entry user ids to find the own row.
		userId = ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().intValue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ArrayList<LeaderboardStatisticsData> items = new ArrayList<LeaderboardStatisticsData>();
		View v = inflater.inflate(GamificationResourceIds.layout.fragment_leaderboard, null);
		rankingContainer = (FrameLayout) v.findViewById(GamificationResourceIds.id.leaderboard_ranking_container);
		emptyView = (TextView) v.findViewById(GamificationResourceIds.id.fragment_leaderboard_empty_view);
		firstPlaceContainer = (FrameLayout) v.findViewById(GamificationResourceIds.id.leaderboard_first);
		listView = (ListView) v.findViewById(GamificationResourceIds.id.leaderboard_ranking_list);
		listView.setEmptyView(emptyView);
		// The adapter starts empty; rows arrive only through onLeaderboardLoaded.
		adapter = new PaginatedLeaderboardAdapter(getActivity(), GamificationResourceIds.layout.list_item_leaderboard_ranking, items, viewConfig);
		listView.setAdapter(adapter);
		final ScrollListener scrollListener = new ScrollListener();
		// Wraps the scroll listener so image loading pauses while touching and flinging, while
		// scroll events still reach ScrollListener.
		AbsListView.OnScrollListener onScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true, scrollListener);
		listView.setOnScrollListener(onScrollListener);
		// Tapping the first-place header reloads from rank 1 and scrolls to the top.
		firstPlaceContainer.setOnClickListener(firstPlaceClickListener);

		titleView = (TextView) v.findViewById(GamificationResourceIds.id.leaderboard_title);
		titleView.setText(statisticsProvider.describeBadge(period));
		Typeface appTypeface = ApplicationStatus.getInstance().getProjectConfiguration().getAppTypeface();
		if (appTypeface != null) {
			titleView.setTypeface(appTypeface);
		}
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If both the activity and the parent fragment implement BadgePresenter, the view is
		// attached to both.
		if (activity instanceof BadgePresenter) {
			((BadgePresenter) activity).attachView(this);
		}
		if (getParentFragment() != null && getParentFragment() instanceof BadgePresenter) {
			((BadgePresenter) getParentFragment()).attachView(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Activity activity = getActivity();
		// A finishing activity is not asked to detach the view.
		if (activity != null && !activity.isFinishing() && activity instanceof BadgePresenter) {
			((BadgePresenter) activity).detachView(this);
		}
		if (getParentFragment() != null && getParentFragment() instanceof BadgePresenter) {
			((BadgePresenter) getParentFragment()).detachView(this);
		}
	}

	private class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Shares the fragment lock with requestStatisticsRange and onLeaderboardLoaded, so a
			// scroll check cannot interleave with applying a response.
			synchronized (LeaderboardFragment.this) {
				if (loading) {
					return;
				}
				// Checks happen only once scrolling stops, so a fling sends at most one request.
				if (scrollState == SCROLL_STATE_IDLE) {
					// within 10 rows of either end of the loaded range: fetch up to 100 more entries
					if (view.getLastVisiblePosition() >= view.getCount() - 1 - 10 && !adapter.isAllLoaded()) {
						if (hasMoreEntries) {
							int lastRank = adapter.getLastRank();
							requestStatisticsRange(1, lastRank + 1,
									lastRank + 100);
						}
					} else if (view.getFirstVisiblePosition() <= 10 && !adapter.isTopThreeVisible()) {
						// Example: a first entry of 120 requests ranks 20 to 119; a first entry of
						// 50 requests 2 to 49. Ranks below 2 are never asked for here.
						int firstEntry = adapter.getFirstEntryNumber();

						if (firstEntry > 2) {
							requestStatisticsRange(1, Math.max(firstEntry - 100,
									2), firstEntry - 1);
						}
					}
				}
			}

			// Runs outside the lock so the sticky views update even while a load is in progress.
			if (scrollState == SCROLL_STATE_IDLE) {
				updateStickyViews(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Uses the list's own first and last visible positions instead of visibleItemCount for
			// the item count.
			updateStickyViews(firstVisibleItem, listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1);
		}
	}

	private synchronized void requestStatisticsRange(int type, int start, int end) {
		notifyLoadingStarted();
		loading = true;
		// requestType is assigned in the call, so any later answer with a different type is
		// ignored.
		statisticsProvider.loadBadgePage(requestType = type, period, this, start, end);
	}

	private synchronized void requestStatistics(int type) {
		notifyLoadingStarted();
		loading = true;
		statisticsProvider.loadBadge(requestType = type, period, this);
	}

	private void notifyLoadingStarted() {
		if (statisticsProvider != null) {
			statisticsProvider.setBadgeFulfilled(period, true);
		}
	}

	private void notifyLoadingFinished() {
		if (statisticsProvider != null) {
			statisticsProvider.setBadgeFulfilled(period, false);
		}
	}

	@Override
	public synchronized void onLeaderboardLoaded(int type, boolean hasMoreEntries, LeaderboardStatisticsData statisticsData, LeaderboardStatisticsResponse response) {
		// Drops responses to requests that a newer one has superseded, for example a page arriving
		// after the user tapped the first-place header.
		if (requestType == type) {
			// The scroll position is saved before clearing, so a type 1 append can restore it by
			// item id.
			saveScrollPosition();
			if (type == 0 || type == 2 || type == 3) {
				adapter.clear();
			}
			// If the user is absent from this page, userEntry keeps its previous value.
			for (LeaderboardStatisticsData entry : response.getEntries()) {
				if (entry.getUserId() == userId) {
					userEntry = entry;
					adapter.setUserData(entry);
					break;
				}
			}
			adapter.setHighlightChanges(clearOnUpdate);
			// A non-null statisticsData is the pinned entry shown in the first-place header.
			if (statisticsData != null) {
				adapter.setPinnedData(statisticsData);
				updateFirstPlaceView(statisticsData);
			}
			this.hasMoreEntries = hasMoreEntries;
			adapter.addItems(response.getEntries(), response.getTotalEntries());
			// Trimming around the visible rows keeps the adapter from growing without bound as
			// pages append.
			adapter.trimItems(listView.getFirstVisiblePosition(), listView.getLastVisiblePosition());
			// No header row is needed when the list starts at rank 2, directly below the
			// first-place header.
			if (adapter.getFirstRank() == 2 || adapter.getFirstEntryNumber() == 2) {
				adapter.setHasHeader(false);
			} else {
				adapter.setHasHeader(true);
			}
			// Example: with 300 total entries, a last loaded rank of 300 removes the footer row.
			if ((response.getEntries() != null && response.getEntries().size() == response.getTotalEntries())
					|| (adapter.getLastRank() == response.getTotalEntries() || adapter.getLastLoadedRank() == response.getTotalEntries())) {
				adapter.setHasFooter(false);
			} else {
				adapter.setHasFooter(true);
			}
			updateUserEntryViews(userEntry);
			if (userEntry != null && adapter.getCount() > 0) {
				boolean showTop = false;
				boolean showBottom = false;
				int uid = userEntry.getUserId();
				int rank = userEntry.getRank();
				int first = adapter.getFirstRank();
				int last = adapter.getLastLoadedRank();
				// Falls back to the adapter's pinned entry only when this response carried none.
				LeaderboardStatisticsData pinnedData = statisticsData == null ? adapter.getPinnedData() : null;
				if ((statisticsData != null && statisticsData.getUserId() == uid) || (pinnedData != null && pinnedData.getUserId() == uid)) {
					// skip if user is in first place view
				} else {
					// Example: loaded ranks 151 to 250 with the user at rank 40 show the top
					// sticky row; rank 400 would show the bottom one.
					if (rank < first) {
						showTop = true;
					} else if (rank > last) {
						showBottom = true;
					}
				}
				if (stickyTopView != null) {
					stickyTopView.setVisibility(showTop ? View.VISIBLE: View.INVISIBLE);
				}
				if (stickyBottomView != null) {
					stickyBottomView.setVisibility(showBottom ? View.VISIBLE: View.INVISIBLE);
				}
				if (showTop) {
					adapter.setPendingLoadState(-1);
				} else if (showBottom) {
					adapter.setPendingLoadState(1);
				} else {
					adapter.setPendingLoadState(0);
				}
			}
			adapter.updateOwnPosition();
			// Forces updateStickyViews to reapply visibility after this response.
			stickyState = -2;
			adapter.notifyDataSetChanged();
			// Types 0 and 2 scroll to the own row after layout, type 3 jumps to the top, and type
			// 1 restores the saved item.
			if (type == 0 || type == 2) {
				listView.post(restoreScrollRunnable);
			} else if (type == 3) {
				listView.setSelectionFromTop(0, 0);
			} else {
				restoreScrollPosition();
			}
			notifyLoadingFinished();
			loading = false;
			if (adapter.hasPinnedData()) {
				emptyView.setText("");
			} else {
				emptyView.setText(GamificationResourceIds.string.no_leaderboard_data_found);
			}
		}
	}

	Runnable restoreScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// The post may run after the fragment has left its activity, so it stops there.
			if (getActivity() != null && !getActivity().isFinishing()) {
				scrollToUserPosition(false);
			}
		}
	};

	@SuppressLint("NewApi")
	private void scrollToUserPosition(boolean smooth) {
		int ownPosition = adapter.getOwnPosition();
		if (ownPosition != ListView.INVALID_POSITION) {
			// Centres the own row. Example: a list height of 800 and a sticky height of 100 give a
			// top offset of 350.
			int y = Math.max(0, listView.getHeight() / 2 - stickyTopView.getHeight() / 2);
			// Smooth scrolling to an offset needs API 11, so older devices jump instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && smooth) {
				listView.smoothScrollToPositionFromTop(ownPosition, y);
			} else {
				listView.setSelectionFromTop(ownPosition, y);
			}
		}
	}

	private void updateUserEntryViews(LeaderboardStatisticsData userEntry) {
		if (userEntry != null) {
			// bindView reuses the existing sticky views; the position arguments 1 and getCount
			// differ for the top and bottom copies.
			stickyTopView = adapter.bindView(stickyTopView, userEntry, 1);
			stickyBottomView = adapter.bindView(stickyBottomView, userEntry, adapter.getCount());
			View.OnClickListener scrollOnClickListener = userEntryClickListener;
			// Each sticky view is added to the container over the list only once, hidden, with top
			// or bottom gravity.
			if (stickyTopView.getParent() == null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.TOP;
				stickyTopView.setVisibility(View.INVISIBLE);
				rankingContainer.addView(stickyTopView, params);
			}
			if (stickyBottomView.getParent() == null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM;
				stickyBottomView.setVisibility(View.INVISIBLE);
				rankingContainer.addView(stickyBottomView, params);
			}
			stickyTopView.setOnClickListener(scrollOnClickListener);
			stickyBottomView.setOnClickListener(scrollOnClickListener);
		}
	}

	View.OnClickListener firstPlaceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestStatisticsRange(3, 1, 110);
		}
	};

	View.OnClickListener userEntryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If the own rank lies in the loaded range, the list scrolls to it. Otherwise a type 2
			// reload clears the list and centres the own row after it loads.
			LeaderboardStatisticsData statisticsData = adapter.getUserData();
			if (statisticsData != null) {
				int rank = statisticsData.getRank();
				int first = adapter.getFirstRank();
				int last = adapter.getLastLoadedRank();
				if (rank >= first && rank <= last) {
					scrollToUserPosition(true);
				} else {
					requestStatistics(2);
				}
			}
		}
	};

	/**
	 * Full reset before a fresh type 0 load. It needs onCreateView to have run, since emptyView is
	 * used without a null check.
	 */
	@Override
	public void setLoading(boolean clearOnUpdate) {
		if (titleView != null) {
			titleView.setText(statisticsProvider.describeBadge(period));
		}
		this.clearOnUpdate = clearOnUpdate;
		savedItemId = -1L;
		stickyState = -2;
		userEntry = null;
		if (adapter != null) {
			adapter.clear();
		}
		updateFirstPlaceView(null);
		// Sticky views are removed from the container and dropped, so the next response builds and
		// adds new ones.
		if (stickyTopView != null) {
			if (stickyTopView.getParent() != null) {
				((ViewGroup) stickyTopView.getParent()).removeView(stickyTopView);
			}
			stickyTopView = null;
		}
		if (stickyBottomView != null) {
			if (stickyBottomView.getParent() != null) {
				((ViewGroup) stickyBottomView.getParent()).removeView(stickyBottomView);
			}
			stickyBottomView = null;
		}
		// Cleared before requestStatistics sets it again, so a stuck earlier request cannot block
		// scroll paging afterwards.
		loading = false;
		emptyView.setText(GamificationResourceIds.string.loading);
		requestStatistics(0);
	}

	public void updateFirstPlaceView(LeaderboardStatisticsData statisticsData) {
		firstPlaceContainer.removeAllViews();
		if (statisticsData == null) {
			firstPlaceContainer.setVisibility(View.GONE);
		} else {
			firstPlaceContainer.setVisibility(View.VISIBLE);
			// Position -1 marks the row being bound as the first-place view. It is detached from
			// any previous parent before being added, since a view may have only one parent.
			firstPlaceView = adapter.bindView(firstPlaceView, statisticsData, -1);
			if (firstPlaceView.getParent() != null && firstPlaceView.getParent() instanceof ViewGroup) {
				((ViewGroup) firstPlaceView.getParent()).removeView(firstPlaceView);
			}
			firstPlaceContainer.addView(firstPlaceView);
		}
	}

	@Override
	public void onUpdateError(int index, int errorCode, String errorText) {
		loading = false;
		notifyLoadingFinished();
		if (emptyView != null) {
			switch (errorCode) {
			case 1:
				emptyView.setText(GamificationResourceIds.string.network_error);
				break;

			case 2:
				emptyView.setText(GamificationResourceIds.string.no_leaderboard_data_found);
				break;

			case 3:
				emptyView.setText(GamificationResourceIds.string.no_leaderboard_data_found);
				break;

			default:
				break;
			}
		}
	}

	private void updateStickyViews(int firstVisiblePosition, int visibleItemCount) {
		if (stickyTopView != null && stickyBottomView != null) {
			int ownPosition = adapter.getOwnPosition();
			if (ownPosition != ListView.INVALID_POSITION) {
				// Strict bounds treat an own row in the first or last visible slot as off-screen,
				// since it may be partly cut off. Example: first 10 and count 8 show 10 to 17; 12
				// hides both sticky views, 10 shows the top one, 17 the bottom one.
				if (ownPosition > firstVisiblePosition && ownPosition < (firstVisiblePosition + visibleItemCount - 1)) {
					// Comparing against stickyState avoids calling setVisibility on every scroll
					// frame.
					if (stickyState != 0) {
						stickyState = 0;
						stickyTopView.setVisibility(View.INVISIBLE);
						stickyBottomView.setVisibility(View.INVISIBLE);
					}
				} else if (ownPosition <= firstVisiblePosition) {
					if (stickyState != -1) {
						stickyState = -1;
						stickyTopView.setVisibility(View.VISIBLE);
					}
				} else {
					if (stickyState != 1) {
						stickyState = 1;
						// The bottom copy stays hidden when every row fits on screen and no more
						// entries exist.
						if (hasMoreEntries || visibleItemCount != adapter.getCount()) {
							stickyBottomView.setVisibility(View.VISIBLE);
						} else {
							stickyBottomView.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
	}

	public void saveScrollPosition() {
		int first = -1;
		View view = null;
		// Picks the first child whose position exceeds the header count; if none does, the last
		// child checked is used.
		for (int i = 0; i < listView.getChildCount(); ++i) {
			view = listView.getChildAt(i);
			first = listView.getPositionForView(view);
			if (first != -1 && first > listView.getHeaderViewsCount()) {
				break;
			}
		}
		if (first != -1 && view != null && adapter.getBaseCount() > 0) {
			// Saves an item id instead of a position, because prepending a page shifts positions.
			savedItemId = adapter.getItemId(first);
			savedOffset = (view == null) ? 0 : (view.getTop() - listView.getPaddingTop());
		}
	}

	public void restoreScrollPosition() {
		if (savedItemId != -1L) {
			// Linear scan of the loaded rows; if the saved item was trimmed or cleared, the scroll
			// is left as it is.
			for (int i = 0; i < adapter.getBaseCount(); ++i) {
				if (adapter.getItemId(i) == savedItemId) {
					listView.setSelectionFromTop(i, savedOffset);
					break;
				}
			}
		}
	}

	@Override
	public Period getBadge() {
		return period;
	}
}
