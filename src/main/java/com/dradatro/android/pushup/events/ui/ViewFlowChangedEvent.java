package com.dradatro.android.pushup.events.ui;

import com.dradatro.android.common.util.events.Event;

/**
 * The training day or stage changed, so the main tab is shown again.
 */
public class ViewFlowChangedEvent extends Event {

    private final boolean changed;

    public ViewFlowChangedEvent(boolean changed) {
        this.changed = changed;
    }
}
