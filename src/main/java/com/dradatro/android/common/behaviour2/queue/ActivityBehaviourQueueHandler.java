/*
 * Queue handler bound to an activity: satisfied rules run only while the activity reference is
 * non-null and the activity is not finishing.
 */
package com.dradatro.android.common.behaviour2.queue;

import android.app.Activity;

import com.dradatro.android.common.behaviour2.rules.BehaviourRule;

class ActivityBehaviourQueueHandler extends BehaviourQueueHandler {

    private Activity activity;

    public ActivityBehaviourQueueHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected boolean shouldRunRule(BehaviourRule rule) {
        return activity != null && !activity.isFinishing();
    }
}
