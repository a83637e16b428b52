/*
 * Wraps the entry list with extra rows: an optional header and footer and a loading row above or
 * below, depending on the pending load state. Adapter positions are shifted by the header count
 * before reaching the base adapter, and each setter recomputes the header and footer counts. It
 * also finds the current user's adapter position for the caller.
 */
package com.dradatro.android.gamification.leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;

import com.dradatro.android.gamification.GamificationResourceIds;

import java.util.List;

public class PaginatedLeaderboardAdapter extends LeaderboardAdapter {
    private boolean hasHeader = false;
    private boolean hasFooter = false;

    private int footerCount;
    private int headerCount;

    // -1 adds a loading row on top, 1 adds one at the bottom
    private int pendingLoadState = -2;

    private LayoutInflater inflater;

    private int ownPosition = -1;

    public PaginatedLeaderboardAdapter(Context context, int resource, List<LeaderboardStatisticsData> items, LeaderboardHolderFactory factory) {
        super(context, resource, items, factory);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int count = getCount();

        if (position >= 0 && position < count) {
            // Entry rows go to the base adapter with the header rows subtracted; header, footer
            // and loading rows all use the loading layout.
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = inflater.inflate(GamificationResourceIds.layout.list_item_leaderboard_load, null);
                }
            }
            else {
                convertView = super.getView(position-headerCount, convertView, parent);
            }
        }
        else {
            // Out-of-range positions show the first entry.
            convertView = super.getView(0, convertView, parent);
        }

        return convertView;
    }

    public int getBaseCount() {
        return super.getCount();
    }

    @Override
    public int getCount() {
        int count = super.getCount();

        // No entries means no rows at all, even with header or loading rows set. With 10 entries,
        // a header, a top loading row and a footer, the count is 13.
        if (count == 0) {
            count = 0;
        }
        else {
            count = count + headerCount + footerCount;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // In that case of 13 rows, positions 2 to 11 are entries.
        return (position >= headerCount && position < getCount() - footerCount) ? 1 : 0;
    }

    public int getOwnPosition() {
        return ownPosition;
    }

    public void setHasHeader(boolean value) {
        hasHeader = value;

        updateHeaderFooterCounts();
    }

    public void setHasFooter(boolean value) {
        hasFooter = value;

        updateHeaderFooterCounts();
    }

    public void setPendingLoadState(int loadState) {
        pendingLoadState = loadState;

        updateHeaderFooterCounts();
    }

    /**
     * Uses the current header count, so call it after the header and load state are set; -1 when
     * the user is not listed.
     */
    public void updateOwnPosition() {
        ownPosition = -1;

        for (int i = 0; i < super.getCount(); i++) {
            if (super.getItem(i).getUserId() == getCurrentUserId()) {
                ownPosition = headerCount + i;
                break;
            }
        }
    }

    private void updateHeaderFooterCounts() {
        headerCount = 0;
        if (hasHeader) {
            headerCount++;
        }

        if (pendingLoadState == -1) {
            headerCount++;
        }

        footerCount = 0;
        if (hasFooter) {
            footerCount++;
        }

        if (pendingLoadState == 1) {
            footerCount++;
        }
    }
}
