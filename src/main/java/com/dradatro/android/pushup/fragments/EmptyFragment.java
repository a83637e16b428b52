/*
 * Shows a placeholder screen that only inflates the fragment_empty layout and ignores data
 * updates, so it can fill a slot where a BaseFragment is expected.
 */
package com.dradatro.android.pushup.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.deep.squat.exercise.master.R;

public class EmptyFragment extends BaseFragment {

    public static EmptyFragment newInstance() {
        EmptyFragment emptyFragment = new EmptyFragment();
        return emptyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_empty, container,
                false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDataUpdated() {

    }

}
