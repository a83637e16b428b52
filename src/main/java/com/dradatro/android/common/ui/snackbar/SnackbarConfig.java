package com.dradatro.android.common.ui.snackbar;

import android.view.ViewGroup;

/**
 * How a {@link Snackbar} looks and how long it stays: duration in ms, colours, height (a layout
 * height, e.g. -2 for wrap content) and the margin to the screen edges as a dimension resource.
 */
public class SnackbarConfig {

    final int duration;
    final int backgroundColor;
    final int textColor;
    final int height;
    final int marginRes;

    private SnackbarConfig(Builder builder) {
        duration = builder.duration;
        backgroundColor = builder.backgroundColor;
        textColor = builder.textColor;
        height = builder.height;
        marginRes = builder.marginRes;
    }

    public static class Builder {
        private int duration = 3000;
        private int backgroundColor = 0xff323232;
        private int textColor = 0xffffffff;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int marginRes;

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /** 0: no margin. */
        public Builder marginRes(int dimenRes) {
            this.marginRes = dimenRes;
            return this;
        }

        public SnackbarConfig build() {
            return new SnackbarConfig(this);
        }
    }
}
