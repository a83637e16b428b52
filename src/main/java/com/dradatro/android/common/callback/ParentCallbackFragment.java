/*
 * Child fragment that reports its position to a parent fragment implementing PositionListener each
 * time it resumes; the parent reference is held only between attach and detach.
 */
package com.dradatro.android.common.callback;

import android.app.Activity;

import com.dradatro.android.common.fragments.base.BaseFragment;

public class ParentCallbackFragment<T extends PositionListener> extends BaseFragment {
    private T listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast to T is unchecked, so the parent must really be a T, not just any
        // PositionListener.
        if (getParentFragment() instanceof PositionListener) {
            //noinspection unchecked
            listener = (T) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onPositionChanged(getPosition());
        }
    }

    protected int getPosition() {
        return 0;
    }
}
