/*
 * Draws a grid of segmentsX + 1 vertical lines and a baseline, then the bars of each series in
 * index order, in xMax equal-width slots. Every setter stores its value and calls invalidate, so
 * onDraw repaints from the shared fields. Series are created lazily by index, so style and data
 * can be set in either order. Each positive value in a slot is stacked on top of the values of the
 * earlier rows.
 */
package com.dradatro.android.pushup.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * Bar chart of the statistics screen. A series holds one or more rows of values, one value per x
 * slot; with {@link CombineMode#ADD} the rows are stacked, row k drawn in colour k. Bars are scaled
 * so that yMax fills the height, and vertical grid lines split the x range into segments.
 */
public class GraphView extends View {

    public enum CombineMode {
        ADD
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final SparseArray<Series> series = new SparseArray<Series>();
    /**
     * Row k uses colors[k % colors.length]; with two colours, a third row takes the first colour
     * again.
     */
    private int[] colors = new int[]{Color.GRAY};
    private int xMax = 1;
    private int segmentsX = 1;

    public GraphView(Context context) {
        super(context);
        init();
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        gridPaint.setColor(0x40808080);
        gridPaint.setStrokeWidth(1);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setXMax(int xMax) {
        // Clamped to at least 1 so that the slot width, width / xMax, always has a nonzero
        // divisor.
        this.xMax = Math.max(1, xMax);
        invalidate();
    }

    public void setNumberSegmentsX(int segments) {
        // Clamped to at least 1 so that the grid loop has a divisor and still draws both edge
        // lines.
        this.segmentsX = Math.max(1, segments);
        invalidate();
    }

    public void setSeriesStyle(int index, Paint.Style style) {
        getSeries(index).style = style;
        invalidate();
    }

    public void setSeriesData(int index, float[][] data, float yMin, float yMax, CombineMode mode) {
        Series s = getSeries(index);
        s.data = data;
        s.yMin = yMin;
        s.yMax = yMax;
        s.mode = mode;
        invalidate();
    }

    private Series getSeries(int index) {
        Series s = series.get(index);
        if (s == null) {
            s = new Series();
            series.put(index, s);
        }
        return s;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float bottom = getPaddingTop() + height;

        for (int i = 0; i <= segmentsX; i++) {
            float x = left + width * i / segmentsX;
            canvas.drawLine(x, getPaddingTop(), x, bottom, gridPaint);
        }
        canvas.drawLine(left, bottom, left + width, bottom, gridPaint);

        float slot = width / xMax;
        for (int n = 0; n < series.size(); n++) {
            Series s = series.valueAt(n);
            // Skipped when there is no data or when yMax is not above yMin, because the scale
            // divides by yMax - yMin.
            if (s.data == null || s.yMax <= s.yMin) {
                continue;
            }
            barPaint.setStyle(s.style);
            for (int x = 0; x < xMax; x++) {
                float base = 0;
                for (int row = 0; row < s.data.length; row++) {
                    // Rows may be shorter than xMax; slots past the end of a row draw nothing for
                    // that row.
                    if (x >= s.data[row].length) {
                        continue;
                    }
                    float value = s.data[row][x];
                    // Zero and negative values draw nothing and leave the stack base where it is.
                    if (value <= 0) {
                        continue;
                    }
                    float top = base + value;
                    barPaint.setColor(colors[row % colors.length]);
                    // Each bar leaves 15% of the slot free on both sides. Example with yMin 0,
                    // yMax 100, height 200, base 20 and value 30: the top is 0.5 × 200 = 100 above
                    // bottom and the bottom edge is 40 above it. The top is clamped at the full
                    // height and the bottom edge at the baseline.
                    canvas.drawRect(left + slot * x + slot * 0.15f, bottom - height * Math.min(1f, (top - s.yMin) / (s.yMax - s.yMin)),
                            left + slot * (x + 1) - slot * 0.15f, bottom - height * Math.max(0f, (base - s.yMin) / (s.yMax - s.yMin)), barPaint);
                    base = top;
                }
            }
        }
    }

    private static class Series {
        float[][] data;
        float yMin;
        float yMax;
        CombineMode mode = CombineMode.ADD;
        Paint.Style style = Paint.Style.FILL;
    }
}
