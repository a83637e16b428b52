package com.dradatro.android.common.ui;

import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.contentProvider.behaviour.BehaviourContentProviderManager;
import com.dradatro.android.common.display.TipDisplay;
import com.dradatro.android.common.hints.Tip;
import com.dradatro.android.common.hints.TipProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Counts tip ids in the behaviour table (through BehaviourContentProviderManager) and shows a tip
 * when its conditions hold on those counters.
 */
public class HintManager {
    private final BehaviourContentProviderManager behaviours = BehaviourContentProviderManager.getInstance();

    /** Counts the id once more, as a reported behaviour is counted. */
    public void increment(long id) {
        TipProgress progress = behaviours.getBehaviour(id);
        progress.increment();
        progress.setLastCount(System.currentTimeMillis());
        behaviours.saveBehaviour(progress);
    }

    /**
     * Hands the tip the counters of its trigger ids and of the given ids; if it should show, it
     * configures and shows its display. Returns whether it was shown.
     */
    public boolean show(Tip tip, long... ids) {
        List<Long> all = new ArrayList<Long>(Arrays.asList(tip.getTriggerIds()));
        for (long id : ids) {
            all.add(id);
        }
        LongSparseArray<TipProgress> progresses = behaviours.getBehaviours(all);
        if (!tip.shouldShow(progresses)) {
            return false;
        }
        TipDisplay.Builder builder = new TipDisplay.Builder();
        tip.configure(builder);
        builder.build().show();
        return true;
    }
}
