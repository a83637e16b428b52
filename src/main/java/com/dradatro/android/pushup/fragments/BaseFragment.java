package com.dradatro.android.pushup.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dradatro.android.ads.manager.AdBannerManager;
import com.dradatro.android.pushup.helpers.PushUpUtils;

/**
 * Base fragment owning an ad tracker whose pause, resume and destroy follow the fragment
 * lifecycle.
 */
public abstract class BaseFragment extends Fragment {
    private AdBannerManager tracker;
    private View trackedView;
    private String trackedKey;

    /**
     * Formats a text view's text with the capitalized sport type name
     */
    protected void formatFirstUnit(View rootView, int id) {
        String formatString = PushUpUtils.getCapitalizedSportTypeName(getActivity(), 10);
        formatText(rootView, id, formatString);
    }

    /**
     * Formats a text view's text with the uppercase sport type name
     */
    protected void formatSecondUnit(View rootView, int id) {
        String formatString = PushUpUtils.getUppercaseSportTypeName(getActivity(), 10);
        formatText(rootView, id, formatString);
    }

    /**
     * Uses a text view's text as format string and inserts the given text
     */
    private void formatText(View rootView, int id, String formatString) {
        TextView textView = (TextView) rootView.findViewById(id);
        // The label must contain exactly one placeholder for the single argument; "%s %s" would
        // throw MissingFormatArgumentException.
        String format = textView.getText().toString();
        textView.setText(String.format(format, formatString));
    }

    /**
     * Configures and activates the tracker that updates the ad view
     *
     * @return true if the tracker has been created, false otherwise
     */
    protected boolean startTracking(View rootView, String adId) {
        this.trackedView = rootView;
        this.trackedKey = adId;

        // The old tracker is destroyed before being replaced, so only one is active at a time.
        if (tracker != null) {
            tracker.destroy();
        }

        tracker = PushUpUtils.initAd(rootView, getActivity(), adId);

        return tracker != null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (tracker != null) {
            tracker.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Data is refreshed every time the fragment returns to the foreground, before ads resume.
        onDataUpdated();

        if (tracker != null) {
            tracker.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (tracker != null) {
            tracker.destroy();
        }
    }

    /**
     * Recreates the ad tracker with the last used view and ad id
     */
    public void restartTracking() {
        // Reuses the last view and ad id. Both are null until startTracking has run once.
        startTracking(trackedView, trackedKey);
    }

    /**
     * Updates the views from the stored data
     */
    public abstract void onDataUpdated();
}
