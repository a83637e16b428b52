/*
 * Builds its bubble view each time show runs: a vertical blue box with white title and text taken
 * from string resources, shown in a popup window as a drop-down under the anchor. The popup is
 * created without focus and closes on a tap on the bubble, on a touch outside it, or through
 * dismiss. Both resource ids default to 0 in the Builder.
 */
package com.dradatro.android.common.ui.view.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small bubble with a title and a text under an anchor view; a tap on it closes it.
 */
public class Tooltip {
    private final Context context;
    private final View anchor;
    private final int titleId;
    private final int textId;
    private PopupWindow window;

    private Tooltip(Builder builder) {
        this.context = builder.context;
        this.anchor = builder.anchor;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
    }

    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xff33b5e5);
        // This is 8dp in pixels from the display density, e.g. 16 pixels at density 2; the cast
        // drops any fraction.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        // A resource id of 0 skips that line, so a tooltip with neither id shows an empty padded
        // box.
        if (titleId != 0) {
            TextView title = new TextView(context);
            title.setTextColor(Color.WHITE);
            title.setText(titleId);
            content.addView(title);
        }
        if (textId != 0) {
            TextView text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setText(textId);
            content.addView(text);
        }
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // The background is transparent so the box colour shows, and it is set because on older
        // platform versions outside touches close a popup only when it has a background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
            // Clearing the field makes a second dismiss do nothing.
            window = null;
        }
    }

    public static class Builder {
        private final Context context;
        private final View anchor;
        private int titleId;
        private int textId;

        public Builder(Context context, View anchor) {
            this.context = context;
            this.anchor = anchor;
        }

        public Builder title(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder text(int textId) {
            this.textId = textId;
            return this;
        }

        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}
