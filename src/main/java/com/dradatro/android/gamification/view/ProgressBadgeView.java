/*
 * Shows a badge filled from the bottom by a percentage. setProgress starts two Universal Image
 * Loader loads, an empty and a filled image, both passed through the configured mask; each
 * completion listener stores its bitmap and calls updateProgress. That method draws once it has
 * what the current progress needs, joining the top of the empty image with the bottom of the
 * filled one. With a default drawable set, the merged result cross-fades in from it.
 */
package com.dradatro.android.gamification.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dradatro.android.common.util.MaskedBitmapProcessor;

public class ProgressBadgeView extends ImageView
{
    private boolean loadedFromCache = false;
    /**
     * Expected 0 to 100: 0 and 100 show one image alone, values in between a merged one.
     */
    private int progress;
    private Bitmap emptyBitmap;
    private Bitmap filledBitmap;
    /**
     * Read only when setProgress builds its load options, so setMask must be called before
     * setProgress to take effect.
     */
    private int maskResId;
    /**
     * Shown at once by setDefaultDrawable and used as the first frame of the cross-fade.
     */
    private Drawable defaultDrawable;

    /**
     * The two loads may finish in either order, so each listener only stores its bitmap and lets
     * updateProgress decide whether enough is there to draw.
     */
    private final ImageLoadingListener emptyCallback = new SimpleImageLoadingListener()
    {
        @Override
        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage)
        {
            emptyBitmap = loadedImage;
            ProgressBadgeView.this.loadedFromCache = ProgressBadgeView.this.loadedFromCache;
            updateProgress();
        }
    };
    private final ImageLoadingListener filledCallback = new SimpleImageLoadingListener()
    {
        @Override
        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage)
        {
            filledBitmap = loadedImage;
            ProgressBadgeView.this.loadedFromCache = ProgressBadgeView.this.loadedFromCache;
            updateProgress();
        }
    };

    public ProgressBadgeView(final Context context)
    {
        this(context, null);
    }

    public ProgressBadgeView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ProgressBadgeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setMask(final int maskResId)
    {
        this.maskResId = maskResId;
    }

    public void setDefaultDrawable(final Drawable drawable)
    {
        defaultDrawable = drawable;
        setImageDrawable(defaultDrawable);
    }

    public void setProgress(final String emptyImageUrl, final String filledImageUrl, final int progress)
    {
        this.progress = progress;
        // Clearing both bitmaps makes updateProgress wait for this call's images instead of mixing
        // them with the previous pair.
        emptyBitmap = null;
        filledBitmap = null;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory()
            .cacheOnDisc()
            .preProcessor(new MaskedBitmapProcessor(getContext(), maskResId))
            .build();

        ImageLoader.getInstance().loadImage(emptyImageUrl, options, emptyCallback);
        ImageLoader.getInstance().loadImage(filledImageUrl, options, filledCallback);
    }

    /**
     * Progress 0 needs only the empty bitmap and 100 only the filled one; any other value waits
     * until both are present and until then leaves the view unchanged.
     */
    private void updateProgress()
    {
        if (progress == 0 && emptyBitmap != null)
        {
            setImageBitmap(emptyBitmap);
        }
        else if (progress == 100 && filledBitmap != null)
        {
            setImageBitmap(filledBitmap);
        }
        else if (emptyBitmap != null && filledBitmap != null)
        {
            // The empty bitmap's size drives both crops, so the filled bitmap must be at least as
            // large or the second createBitmap throws.
            int width = emptyBitmap.getWidth();
            int height = emptyBitmap.getHeight();
            // Rows from the top that stay empty: with height 200 and progress 30, countY = 200 *
            // 70 / 100 = 140, so rows 140 to 199, the bottom 30 percent, come from the filled
            // image.
            int countY = height * (100 - progress) / 100;

            Bitmap mergedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mergedBitmap);

            // Takes countY + 1 rows; the last of them is then covered by the filled part, drawn
            // from row countY down.
            Bitmap emptyCropped = Bitmap.createBitmap(emptyBitmap, 0, 0, width, countY + 1, null, false);
            canvas.drawBitmap(emptyCropped, 0, 0, null);
            // The crops can be recycled at once because drawing has already written their pixels
            // into mergedBitmap.
            emptyCropped.recycle();

            Bitmap filledCropped = Bitmap.createBitmap(filledBitmap, 0, countY, width, height - countY, null, false);
            canvas.drawBitmap(filledCropped, 0, countY, null);
            filledCropped.recycle();

            // With a default drawable set, the merged image cross-fades in from it over 300 ms;
            // otherwise it replaces the current image directly.
            if (!loadedFromCache && defaultDrawable != null)
            {
                BitmapDrawable finalDrawable = new BitmapDrawable(getResources(), mergedBitmap);
                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{defaultDrawable, finalDrawable});
                transitionDrawable.setCrossFadeEnabled(true);
                setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(300);
            }
            else
            {
                setImageBitmap(mergedBitmap);
            }
        }
    }
}
