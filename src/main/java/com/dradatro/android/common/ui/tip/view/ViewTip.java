/*
 * Turns a tip into a tooltip anchored under a given view. configure asks the subclass to fill a
 * Tooltip.Builder for that view, hands the result to the tip display builder and records the time
 * as lastShown. dismiss closes that tooltip, so it has an effect only after configure.
 */
package com.dradatro.android.common.ui.tip.view;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dradatro.android.common.display.TipDisplay;
import com.dradatro.android.common.hints.Tip;
import com.dradatro.android.common.ui.view.tooltip.Tooltip;

/**
 * A tip shown as a tooltip under a view of a window. Subclasses fill the tooltip.
 */
public abstract class ViewTip extends Tip {
    private final Window window;
    private final View view;
    private final Context context;
    private final long tipId;
    private Tooltip tooltip;

    public ViewTip(Window window, View view, Context context, long tipId) {
        this.window = window;
        this.view = view;
        this.context = context;
        this.tipId = tipId;
    }

    /**
     * Subclasses set the title and text on the builder and return the built tooltip.
     */
    public abstract Tooltip buildTooltip(Tooltip.Builder builder);

    @Override
    public void configure(TipDisplay.Builder builder) {
        tooltip = buildTooltip(new Tooltip.Builder(context, view));
        builder.setTooltip(tooltip);
        lastShown = System.currentTimeMillis();
    }

    @Override
    public void dismiss() {
        if (tooltip != null) {
            tooltip.dismiss();
        }
    }
}
