/*
 * Builds a styled TextView once per instance and, on show, attaches it to the bottom of the
 * activity's content frame, then removes it after the configured duration. The text size is 14sp,
 * and the padding is 14dp converted to pixels for the screen density.
 */
package com.dradatro.android.common.ui.snackbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message at the bottom of the screen that goes away by itself after its duration.
 */
public class Snackbar {

    private final Activity activity;
    private final TextView view;
    private final SnackbarConfig config;

    private Snackbar(Activity activity, CharSequence text, SnackbarConfig config) {
        this.activity = activity;
        this.config = config;
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(config.textColor);
        view.setBackgroundColor(config.backgroundColor);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // applyDimension turns 14dp into pixels, e.g. 28 pixels on a screen of density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, activity.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
    }

    public static Snackbar make(Activity activity, CharSequence text, SnackbarConfig config) {
        return new Snackbar(activity, text, config);
    }

    public void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // With no content frame, or with a closing activity, nothing is shown and no removal is
        // scheduled.
        if (content == null || activity.isFinishing()) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config.height,
                Gravity.BOTTOM);
        // A margin resource of 0 means no margin; otherwise the same pixel size is used on all
        // four sides.
        int margin = config.marginRes == 0 ? 0 : activity.getResources().getDimensionPixelSize(config.marginRes);
        params.setMargins(margin, margin, margin, margin);
        content.addView(view, params);
        // The removal is queued on the main looper and runs config.duration ms later (3000 by
        // default).
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, config.duration);
    }

    private void dismiss() {
        // Does nothing if the view is no longer attached.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
