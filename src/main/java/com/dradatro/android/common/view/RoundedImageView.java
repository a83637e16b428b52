/*
 * Draws the image inside a circular clip, then strokes a ring over its edge; the ring is fully
 * transparent until setBorderColor sets a colour.
 */
package com.dradatro.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An image (an avatar) cut to a circle, with a ring in the border colour around it.
 */
public class RoundedImageView extends ImageView {

    private final Path clip = new Path();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        // 2 dp, converted to pixels for the screen's density.
        border.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        border.setColor(0x00000000);
    }

    public void setBorderColor(int color) {
        border.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle fits the shorter side, e.g. a 100 by 60 view gets radius 30 around (50, 30).
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // Drawn after restore so the ring is not clipped; half the stroke width is taken off the
        // radius so the whole stroke stays inside the view.
        canvas.drawCircle(cx, cy, radius - border.getStrokeWidth() / 2, border);
    }
}
