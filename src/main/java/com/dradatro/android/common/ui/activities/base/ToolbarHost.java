package com.dradatro.android.common.ui.activities.base;

import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.behaviour2.queue.BehaviourActivity;

/**
 * A screen with a toolbar as its action bar: {@link #setLayout} puts the screen's layout under
 * the toolbar (the activity's theme has no action bar of its own, e.g. screens_NoActionBar). Screens that bring their own
 * toolbar return it from {@link #getToolbar}. While work runs, a spinner shows in the toolbar.
 */
public abstract class ToolbarHost extends BehaviourActivity {

    private Toolbar toolbar;
    private ProgressBar progress;

    protected void setLayout(int layoutResId) {
        setContentView(R.layout.found_toolbar_host);
        toolbar = (Toolbar) findViewById(R.id.found_toolbar_host_toolbar);
        getLayoutInflater().inflate(layoutResId, (ViewGroup) findViewById(R.id.found_toolbar_host_content), true);
        setSupportActionBar(toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showProgress() {
        Toolbar bar = getToolbar();
        if (progress == null && bar != null) {
            progress = new ProgressBar(this);
            progress.setIndeterminate(true);
            int size = getResources().getDimensionPixelSize(R.dimen.found_toolbar_progress_size);
            bar.addView(progress, new Toolbar.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
        }
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }
}
