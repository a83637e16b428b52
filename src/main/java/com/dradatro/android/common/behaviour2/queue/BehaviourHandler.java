/*
 * Public front for a behaviour queue: the factory methods pick an activity-bound or fragment-bound
 * queue, and each instance method delegates to it.
 */
package com.dradatro.android.common.behaviour2.queue;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class BehaviourHandler {

    private static Object LOCK = new Object();

    private BehaviourQueueHandler queue;

    public static BehaviourHandler forActivity(Activity activity) {
        return new BehaviourHandler(new ActivityBehaviourQueueHandler(activity));
    }

    public static BehaviourHandler forFragment(Fragment fragment) {
        return new BehaviourHandler(new FragmentBehaviourQueueHandler(fragment));
    }

    private BehaviourHandler(BehaviourQueueHandler queue) {
        this.queue = queue;
    }

    /**
     * Report a new Behaviour by its id
     */
    public void reportBehaviour(long behaviourId) {
        queue.reportBehaviour(behaviourId);
    }

    /**
     * Drops pending rules; behaviour updates already posted are not affected.
     */
    public void clear() {
        queue.clear();
    }

    /**
     * Package-private, so only code in this package can toggle rule processing.
     */
    void setVisible(boolean visible) {
        queue.setVisible(visible);
    }

}
