/*
 * Contract for a queued rule: it names the behaviour ids it depends on, decides from their stored
 * progress whether it is satisfied, and acts once shown after an optional delay.
 */
package com.dradatro.android.common.behaviour2.rules;

import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.behaviour2.queue.BehaviourQueueListener;
import com.dradatro.android.common.hints.TipProgress;

import java.util.ArrayList;
import java.util.List;

public abstract class BehaviourRule {

    public List<Long> getRequiredBehaviourIds() {
        return new ArrayList<>();
    }

    public long getDelayMillis() {
        return 0;
    }

    public abstract void onSatisfied(BehaviourQueueListener queue);

    public abstract Long getFragmentId();

    public abstract boolean isSatisfied(TipProgress ownProgress, LongSparseArray<TipProgress> dependencies);

}
