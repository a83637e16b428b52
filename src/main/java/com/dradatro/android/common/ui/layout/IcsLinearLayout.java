package com.dradatro.android.common.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The vertical list a leaderboard overview box fills with its ranking rows.
 */
public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context) {
        super(context);
    }

    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
