/*
 * Builds the one-fragment toolbar screen: subclasses supply the fragment, which is added on first
 * creation with the intent extras merged into its arguments.
 */
package com.dradatro.android.common.ui.activities.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.deep.squat.exercise.master.R;

/**
 * A toolbar screen showing one fragment, which gets the intent's extras as its arguments.
 */
public abstract class TitledActivity extends ToolbarHost {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.found_titled_activity);
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Existing arguments are kept, but an intent extra with the same key replaces
                // them.
                if (fragment.getArguments() == null) {
                    fragment.setArguments(new Bundle(extras));
                } else {
                    fragment.getArguments().putAll(extras);
                }
            }
            getSupportFragmentManager().beginTransaction().add(R.id.found_titled_activity_fragment, fragment).commit();
        }
    }
}
