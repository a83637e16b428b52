package com.dradatro.android.common.fragments.base;

import android.support.v4.app.Fragment;

/**
 * Base of the common fragments; subclasses call the hooks from their own onResume and onPause.
 */
public abstract class BaseFragment extends Fragment {

    /** The fragment came to the front. */
    protected void onFragmentResume() {
    }

    /** The fragment left the front. */
    protected void onFragmentPause() {
    }
}
