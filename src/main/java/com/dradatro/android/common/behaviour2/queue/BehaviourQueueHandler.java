/*
 * Evaluates queued behaviour rules one at a time and records behaviour counts. Rule checks and
 * database work run on a background handler, while satisfied rules are run on the main thread
 * after their delay; the running flag keeps a single processing chain alive, and visibility gates
 * every step. After a rule fires, processing continues only when the rule calls onQueueChanged on
 * the listener it received; a rule that is satisfied but cannot be shown stays at the head until
 * the next setVisible(true).
 */
package com.dradatro.android.common.behaviour2.queue;

import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.behaviour2.rules.BehaviourRule;
import com.dradatro.android.common.contentProvider.behaviour.BehaviourContentProviderManager;
import com.dradatro.android.common.hints.TipProgress;
import com.dradatro.android.common.util.ThreadHandlers;
import com.dradatro.android.common.util.logging.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

abstract class BehaviourQueueHandler implements BehaviourQueueListener {

    private static final String TAG = BehaviourQueueHandler.class.getSimpleName();

    /**
     * Rules are checked head first; a rule leaves the queue when it fails its check or just before
     * it is run.
     */
    private volatile BlockingQueue<BehaviourRule> pendingRules = new LinkedBlockingQueue<>();
    private Handler mainHandler = ThreadHandlers.getInstance().getMainHandler();
    private Handler focusHandler = ThreadHandlers.getInstance().getHandler("handlerFocusQueue");

    private boolean enabled = true;
    private boolean visible = false;
    private boolean running = false;
    /**
     * Handed to each satisfied rule so it can resume the queue through onQueueChanged.
     */
    private BehaviourQueueListener listener = this;

    public BehaviourQueueHandler() {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Only true starts work; false just sets the flag so the chain stops at its next step.
        if (visible) {
            startProcessing();
        }
    }

    public void clear() {
        pendingRules.clear();
        processQueue();
    }

    @Override
    protected void finalize() throws Throwable {
        clear();
        // Removes a pending rule check, which is posted with this object as its token; updates
        // posted by postUpdate carry no token and are not removed.
        focusHandler.removeCallbacksAndMessages(this);
    }

    private synchronized void startProcessing() {
        // Guard so a second setVisible(true) during processing does not start a parallel chain.
        if (!running) {
            running = true;
            processQueue();
        }
    }

    private synchronized void processQueue() {
        if (!enabled || !visible) {
            running = false;
            return;
        }

        if (pendingRules.size() > 0) {
            focusHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    final BehaviourRule rule = pendingRules.peek();
                    if (rule == null) {
                        running = false;
                        return;
                    }

                    // The rule's ids are copied before the fragment id is added, e.g. required [5,
                    // 7] with fragment id 9 gives [5, 7, 9], and own progress is the entry for 9.
                    final List<Long> ids = new ArrayList<>(rule.getRequiredBehaviourIds());
                    final Long fragmentId = rule.getFragmentId();
                    if (fragmentId != null) {
                        ids.add(fragmentId);
                    }

                    LongSparseArray<TipProgress> dbItems = BehaviourContentProviderManager.getInstance().getBehaviours(ids);
                    if (rule.isSatisfied(fragmentId != null ? dbItems.get(fragmentId) : null, dbItems)) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppLog.debug("joz", "BehaviourQueueHandler: shouldRunSatisfiedRule: " + shouldRunRule(rule) + " enabled: " + enabled + " visible: " + visible);
                                if (shouldRunRule(rule) && enabled && visible) {
                                    // The rule's own fragment id is counted as run before the rule
                                    // is removed and called.
                                    if (fragmentId != null) {
                                        postUpdate(fragmentId);
                                    }
                                    pendingRules.poll();
                                    rule.onSatisfied(listener);
                                } else {
                                    AppLog.warning("joz", "BehaviourQueueHandler: rules.onSatisfied not called because of UI issue!");
                                    running = false;
                                }
                            }
                        }, rule.getDelayMillis());
                    } else {
                        // An unsatisfied rule is discarded and the next one is checked right away.
                        pendingRules.poll();
                        processQueue();
                    }
                }
            }, this, SystemClock.uptimeMillis());
        } else {
            running = false;
        }
    }

    private void postUpdate(final long behaviourId) {
        focusHandler.post(new Runnable() {
            @Override
            public void run() {
                updateBehaviour(behaviourId);
            }
        });
    }

    /**
     * Runs on the background handler, so updates are serialized with rule checks; lastCount gets
     * the wall-clock time in milliseconds.
     */
    private void updateBehaviour(long behaviourId) {
        TipProgress behaviour = BehaviourContentProviderManager.getInstance().getBehaviour(behaviourId);
        behaviour.increment();
        behaviour.setLastCount(System.currentTimeMillis());
        BehaviourContentProviderManager.getInstance().saveBehaviour(behaviour);
    }

    @Override
    public void onQueueChanged() {
        processQueue();
    }

    public void reportBehaviour(long behaviourId) {
        postUpdate(behaviourId);
    }

    protected abstract boolean shouldRunRule(BehaviourRule rule);

}
