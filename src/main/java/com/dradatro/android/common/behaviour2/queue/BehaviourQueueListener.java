package com.dradatro.android.common.behaviour2.queue;

/**
 * Told when a rule has done its part, so the queue goes on with the next one.
 */
public interface BehaviourQueueListener {

    void onQueueChanged();
}
