/*
 * Queue handler bound to a fragment: satisfied rules run only while the fragment is non-null, not
 * detached, attached to an activity and visible, and each condition is logged when the check
 * fails.
 */
package com.dradatro.android.common.behaviour2.queue;

import android.support.v4.app.Fragment;

import com.dradatro.android.common.behaviour2.rules.BehaviourRule;
import com.dradatro.android.common.util.logging.AppLog;

class FragmentBehaviourQueueHandler extends BehaviourQueueHandler {

    private Fragment fragment;

    public FragmentBehaviourQueueHandler(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected boolean shouldRunRule(BehaviourRule rule) {
        // All four conditions must hold; the first failing one short-circuits the rest.
        final boolean result = fragment != null && !fragment.isDetached() && fragment.getActivity() != null && fragment.isVisible();
        AppLog.debug("joz", "FragmentBehaviourQueueHandler shouldRunSatisfiedRule: " + result);
        if (!result) {
            AppLog.warning("joz", "fragment != null: " + (fragment != null));
            AppLog.warning("joz", "!fragment.isDetached: " + (!fragment.isDetached()));
            AppLog.warning("joz", "activity != null: " + (fragment.getActivity() != null));
            AppLog.warning("joz", "fragment.isVisible: " + (fragment.isVisible()));
        }
        return result;
    }
}
