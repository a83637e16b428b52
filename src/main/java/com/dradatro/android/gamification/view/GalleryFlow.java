package com.dradatro.android.gamification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The badge gallery of the badge screen. Its "scale" property (animated by BadgeFragment) grows the
 * whole gallery from its centre.
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {
    public GalleryFlow(Context context) {
        super(context);
    }

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
