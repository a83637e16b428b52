/*
 * Keeps leaderboard entries sorted by rank in the list it shares with ArrayAdapter as pages
 * arrive, skipping users already listed or pinned, and trims entries far from view. A user id
 * cache backs the deduplication and is updated on insert, trim and clear. Setting user data fixes
 * the id that marks the user's own row.
 */
package com.dradatro.android.gamification.leaderboard;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;

import com.dradatro.android.gamification.events.UserRankChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter<LeaderboardStatisticsData> {
    private LayoutInflater inflater;
    private int itemLayoutRes;
    private List<LeaderboardStatisticsData> items;

    private boolean hasTopThree;
    private boolean hasReachedEnd;
    // in memory cache for deduplication
    private SparseBooleanArray knownUserIds;

    // insert position cache
    private int insertPosition = 0;

    private long currentUserId = -1;
    private LeaderboardHolderFactory viewHolderFactory;

    private LeaderboardStatisticsData pinnedData;
    private LeaderboardStatisticsData userData;

    private boolean highlightChanges = false;

    public LeaderboardAdapter(Context context, int resource, List<LeaderboardStatisticsData> items, LeaderboardHolderFactory viewHolderFactory) {
        super(context, resource, items);

        knownUserIds = new SparseBooleanArray();

        inflater = LayoutInflater.from(context);
        itemLayoutRes = resource;
        this.items = items;

        if (viewHolderFactory == null) {
            this.viewHolderFactory = new LeaderboardItemHolderFactory();
        }
        else {
            this.viewHolderFactory = viewHolderFactory;
        }
    }
    
    public void setHighlightChanges(boolean highlightChanges) {
        this.highlightChanges = highlightChanges;
    }

    /**
     * A null list or empty batch changes nothing, flags included; otherwise each entry goes in by
     * rank unless its user is already listed or pinned.
     */
    public void addItems(List<LeaderboardStatisticsData> itemList, int totalEntries) {
        if (items == null || itemList.isEmpty()) {
            return;
        }

        for (LeaderboardStatisticsData item : itemList) {
            if (!knownUserIds.get(item.getUserId().intValue())) {
                if (pinnedData == null || pinnedData.getUserId().intValue() != item.getUserId().intValue()) {
                    insertSorted(item);
                }
            }
        }

        // The top-three flag follows the first entry after the batch: a rank of 2 or lower counts.
        if (items.size() > 0 && items.get(0).getRank() <= 2) {
            hasTopThree = true;
        }
        else {
            hasTopThree = false;
        }

        // Compares only this batch's size with totalEntries, so a batch of 50 with 50 total marks
        // everything loaded.
        hasReachedEnd = itemList.size() == totalEntries;
    }

    @Override
    public void clear() {
        // Clearing the id cache lets cleared users be added again; insertPosition stays, as
        // insertSorted clamps it.
        super.clear();
        hasTopThree = false;
        hasReachedEnd = false;
        knownUserIds.clear();
    }

    public void setPinnedData(LeaderboardStatisticsData data) {
        pinnedData = data;
    }

    public LeaderboardStatisticsData getPinnedData() {
        return pinnedData;
    }

    public boolean hasPinnedData() {
        return pinnedData != null;
    }

    /**
     * Two view types for the paginated subclass: 0 for extra rows, 1 for entries.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Keeps a margin of 200 entries around the visible range; removed users also leave the id
     * cache so they can load again. The list changes without notification, and the result says
     * whether anything was removed.
     */
    public boolean trimItems(int visibleFrom, int visibleTo) {
        visibleFrom -= 200;
        visibleTo += 200;

        boolean changed = false;

        // trim bottom
        if (visibleTo < items.size()) {
            // Keeps indices up to visibleTo: visible end 10 and 500 entries give visibleTo 210, so
            // 289 entries go.
            int i = visibleTo + 1;
            while (i < items.size()) {
                knownUserIds.delete(items.get(i).getUserId());
                items.remove(i);

                if (!changed) {
                    changed = true;
                }
            }
        }

        // trim top
        if (visibleFrom > 0) {
            // Removes visibleFrom entries from the front: visible start 300 gives 100, so 500
            // entries left drop to 400.
            int delta = Math.max(0, items.size() - visibleFrom);

            while (items.size() > delta) {
                knownUserIds.delete(items.get(0).getUserId());
                items.remove(0);

                if (!changed) {
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * Walks from the last insert position, back while the new rank is smaller, then forward while
     * larger: ranks 1, 3, 5 with position 2 and rank 4 go back to 1, forward to 2, giving 1, 3, 4,
     * 5.
     */
    private void insertSorted(LeaderboardStatisticsData item) {
        // Clamps the cached position into the list after trims or clear; an empty list gives 0.
        insertPosition = Math.max(0, Math.min(insertPosition, items.size() - 1));

        while (insertPosition > 0 && item.getRank() < items.get(insertPosition).getRank()) {
            insertPosition--;
        }

        while (insertPosition < items.size() && item.getRank() > items.get(insertPosition).getRank()) {
            insertPosition++;
        }

        items.add(insertPosition, item);
        knownUserIds.put(item.getUserId(), true);
    }

    public int getLastRank() {
        return items.isEmpty() ? 0 : items.get(items.size()-1).getRank();
    }

    public int getFirstEntryNumber() {
        int value = 0;

        if (!items.isEmpty()) {
            Integer entryNumber = items.get(0).getEntryNumber();
            
            if (entryNumber != null) {
                value = entryNumber;
            }
        }
        
        return value;
    }
    
    public int getLastLoadedRank() {
        return items.isEmpty() ? 0 : items.get(items.size()-1).getRank();
    }

    public int getFirstRank() {
        return items.isEmpty() ? 0 : items.get(0).getRank();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(convertView, getItem(position), position);
    }

    /**
     * A row is inflated only when none is recycled; its holder is made then with the user id of
     * that moment and reused for every later bind of that view.
     */
    public View bindView(View view, LeaderboardStatisticsData itemData, int position) {
        if (view == null) {
            view = inflater.inflate(itemLayoutRes, null);
            view.setTag(viewHolderFactory.createViewHolder(getContext(), view, currentUserId));
        }

        BaseLeaderboardHolder holder = (BaseLeaderboardHolder)view.getTag();
        holder.bind(itemData, position, getCount(), highlightChanges);

        return view;
    }

    public boolean isTopThreeVisible() {
        return hasTopThree;
    }

    public boolean isAllLoaded() {
        return hasReachedEnd;
    }

    public void setCurrentUserId(long userId) {
        currentUserId = userId;
    }

    public void setUserData(LeaderboardStatisticsData userData) {
        this.userData = userData;

        // A null value keeps the current user id; the sticky post keeps the rank event for
        // subscribers that register later.
        if (this.userData != null) {
            currentUserId = this.userData.getUserId();

            EventBus.getDefault().postSticky(new UserRankChangedEvent(this.userData.getRank()));
        }
    }

    public LeaderboardStatisticsData getUserData() {
        return userData;
    }

    protected long getCurrentUserId() {
        return this.currentUserId;
    }
    
    @Override
    public long getItemId(int position) {
        long id = -1;

        if (position >= 0 && position < items.size()) {
            id = getItem(position).getUserId();
        }

        return id;
    }
}
