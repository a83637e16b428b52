package com.dradatro.android.common.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a picture under a square frame; the picture can be moved and zoomed so that the part the
 * avatar should show lies in the frame. {@link #saveCroppedImage(File)} writes that part as a JPEG.
 */
public class CropView extends View {
    /** A picture must have at least this many pixels on its short side to make an avatar. */
    static final int MIN_IMAGE_SIZE = 128;
    /** The saved avatar has at most this many pixels per side. */
    static final int MAX_OUTPUT_SIZE = 512;
    /** Pictures are decoded at most this large on their long side. */
    private static final int MAX_DECODE_SIZE = 2048;

    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;

    private Bitmap bitmap;
    /** Picture pixels per view pixel is 1 / scale; the picture's top-left corner sits at offsetX/Y. */
    private float scale;
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Loads the picture in the file and fits it to the frame.
     *
     * @return false if the picture is too small for an avatar
     * @throws IOException if the file holds no picture
     */
    public boolean loadImage(File file) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(file, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("No picture in " + file);
        }
        if (Math.min(bounds.outWidth, bounds.outHeight) < MIN_IMAGE_SIZE) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = decode(file, options);
        if (decoded == null) {
            throw new IOException("Cannot decode " + file);
        }
        bitmap = decoded;
        scale = 0;
        fitToFrame();
        invalidate();
        return true;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Writes the part of the picture inside the frame to the file as a JPEG.
     *
     * @return false if no picture is loaded or the file cannot be written
     */
    public boolean saveCroppedImage(File file) {
        if (bitmap == null) {
            return false;
        }
        fitToFrame();
        RectF frame = getFrame();
        Rect source = new Rect(
                Math.max(0, Math.round((frame.left - offsetX) / scale)),
                Math.max(0, Math.round((frame.top - offsetY) / scale)),
                Math.min(bitmap.getWidth(), Math.round((frame.right - offsetX) / scale)),
                Math.min(bitmap.getHeight(), Math.round((frame.bottom - offsetY) / scale)));
        int size = Math.min(MAX_OUTPUT_SIZE, Math.min(source.width(), source.height()));
        if (size <= 0) {
            return false;
        }
        Bitmap cropped = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(bitmap, source, new Rect(0, 0, size, size), bitmapPaint);
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            cropped.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the picture was written or compress already failed
                }
            }
        }
    }

    /** The square frame: as large as fits with a small margin, in the middle of the view. */
    private RectF getFrame() {
        int width = getWidth() > 0 ? getWidth() : (bitmap == null ? 0 : bitmap.getWidth());
        int height = getHeight() > 0 ? getHeight() : (bitmap == null ? 0 : bitmap.getHeight());
        float side = Math.min(width, height) * 0.9f;
        float left = (width - side) / 2f;
        float top = (height - side) / 2f;
        return new RectF(left, top, left + side, top + side);
    }

    /** Keeps the frame covered: the picture is at least as large as the frame and does not leave it. */
    private void fitToFrame() {
        if (bitmap == null) {
            return;
        }
        RectF frame = getFrame();
        float minScale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        if (scale < minScale) {
            scale = minScale;
            offsetX = frame.centerX() - bitmap.getWidth() * scale / 2f;
            offsetY = frame.centerY() - bitmap.getHeight() * scale / 2f;
        }
        offsetX = Math.min(frame.left, Math.max(frame.right - bitmap.getWidth() * scale, offsetX));
        offsetY = Math.min(frame.top, Math.max(frame.bottom - bitmap.getHeight() * scale, offsetY));
    }

    private void zoom(float factor, float focusX, float focusY) {
        if (bitmap == null) {
            return;
        }
        RectF frame = getFrame();
        // up to four times the smallest scale that still covers the frame
        float newScale = Math.min(scale * factor, 4f * Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight()));
        offsetX = focusX - (focusX - offsetX) * newScale / scale;
        offsetY = focusY - (focusY - offsetY) * newScale / scale;
        scale = newScale;
        fitToFrame();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scale = 0;
        fitToFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    offsetX += event.getX() - lastX;
                    offsetY += event.getY() - lastY;
                    fitToFrame();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        RectF frame = getFrame();
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }
}
