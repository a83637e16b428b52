package com.dradatro.android.common.fragments.base;

import com.dradatro.android.common.behaviour2.queue.BehaviourFragment;

/**
 * Base of the common fragments; subclasses call the hooks from their own onResume and onPause.
 */
public abstract class BaseFragment extends BehaviourFragment {

    /** The fragment came to the front. */
    protected void onFragmentResume() {
    }

    /** The fragment left the front. */
    protected void onFragmentPause() {
    }
}
