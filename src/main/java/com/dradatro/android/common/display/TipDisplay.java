package com.dradatro.android.common.display;

import com.dradatro.android.common.ui.view.tooltip.Tooltip;

/**
 * What a tip shows once its conditions hold. A tip fills the builder in Tip.configure; a tip that
 * only acts (e.g. shows an ad) disables the display.
 */
public class TipDisplay {
    private final boolean enabled;
    private final Tooltip tooltip;

    private TipDisplay(Builder builder) {
        this.enabled = builder.enabled;
        this.tooltip = builder.tooltip;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void show() {
        if (enabled && tooltip != null) {
            tooltip.show();
        }
    }

    public static class Builder {
        private boolean enabled = true;
        private Tooltip tooltip;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setTooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public TipDisplay build() {
            return new TipDisplay(this);
        }
    }
}
