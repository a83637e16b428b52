package com.dradatro.android.common.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.display.TipDisplay;
import com.dradatro.android.common.hints.Tip;
import com.dradatro.android.common.hints.TipProgress;

/**
 * Keeps the tip counters (how often each id was counted, kept across starts) and shows a tip when
 * its conditions hold on them.
 */
public class HintManager {
    private final SharedPreferences preferences;

    public HintManager(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences("hint_progress", Context.MODE_PRIVATE);
    }

    /** Counts the id once more. */
    public void increment(long id) {
        preferences.edit().putLong("count_" + id, preferences.getLong("count_" + id, 0) + 1).apply();
    }

    private TipProgress getProgress(long id) {
        TipProgress progress = new TipProgress(id);
        progress.setCount(preferences.getLong("count_" + id, 0));
        return progress;
    }

    /**
     * Hands the tip the counters of its trigger ids and of the given ids; if it should show, it
     * configures and shows its display. Returns whether it was shown.
     */
    public boolean show(Tip tip, long... ids) {
        LongSparseArray<TipProgress> progresses = new LongSparseArray<TipProgress>();
        for (Long id : tip.getTriggerIds()) {
            progresses.put(id, getProgress(id));
        }
        for (long id : ids) {
            progresses.put(id, getProgress(id));
        }
        if (!tip.shouldShow(progresses)) {
            return false;
        }
        TipDisplay.Builder builder = new TipDisplay.Builder();
        tip.configure(builder);
        builder.build().show();
        return true;
    }
}
