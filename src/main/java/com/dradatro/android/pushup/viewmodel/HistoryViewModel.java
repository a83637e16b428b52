package com.dradatro.android.pushup.viewmodel;

import com.dradatro.android.pushup.activities.MainActivity;
import com.dradatro.android.pushup.model.SessionSummary;

/**
 * The statistics last shown (for sharing them): the totals, the record, and the stage, month or
 * year they belong to.
 */
public class HistoryViewModel {

    private boolean initialized;
    private SessionSummary stats;
    private int record;
    private int stageId;
    private int month;
    private int year;
    private MainActivity.StatsFilter filter;

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void reset() {
        initialized = false;
        stats = null;
        record = 0;
        stageId = 0;
        month = 0;
        year = 0;
        filter = null;
    }

    /** Which statistics these are: the main screen's statistics filter (level, month, year, overall). */
    public void setFilter(MainActivity.StatsFilter filter) {
        this.filter = filter;
    }

    public SessionSummary getStats() {
        return stats;
    }

    public void setStats(SessionSummary stats) {
        this.stats = stats;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public int getStageId() {
        return stageId;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Repetitions per training day: the summary's set count holds the number of days. 0 without
     * statistics.
     */
    public int getPushUpsPerDay() {
        if (stats == null || stats.setCount == 0) {
            return 0;
        }
        return stats.pushupCount / stats.setCount;
    }
}
