/*
 * Binds the three views that MainActivity marks with InjectView. inject looks up each view by its
 * resource id in source through findRequiredView, casts it, and stores it in the target's field.
 * reset sets the same three fields back to null.
 */
package com.dradatro.android.pushup.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.deep.squat.exercise.master.R;

public class MainActivity$$ViewInjector<T extends com.dradatro.android.pushup.activities.MainActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field text is only a description for the error raised when a view is absent or
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.activity_main_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.activity_main_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.activity_main_page_indicator, "field 'viewPagerIndicator'");
    target.viewPagerIndicator = finder.castView(view, R.id.activity_main_page_indicator, "field 'viewPagerIndicator'");
    view = finder.findRequiredView(source, R.id.activity_main_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.activity_main_toolbar, "field 'toolbar'");
  }

  @Override public void reset(T target) {
    target.viewPager = null;
    target.viewPagerIndicator = null;
    target.toolbar = null;
  }
}
