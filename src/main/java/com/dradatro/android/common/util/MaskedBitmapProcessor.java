/*
 * Masks an image-loader bitmap with a drawable resource so only pixels under the mask's opaque
 * areas survive. The mask is decoded twice: once for its bounds, then downsampled so its height
 * roughly matches the original's. The original is drawn first, then the mask with DST_IN, which
 * keeps destination pixels only where the mask has alpha.
 */
package com.dradatro.android.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class MaskedBitmapProcessor implements BitmapProcessor {

    private final Context context;
    private final int maskResId;

    public MaskedBitmapProcessor(Context context, int resId) {
        this.context = context;
        this.maskResId = resId;
    }

    @Override
    public Bitmap process(Bitmap original) {
        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), maskResId, options);
        int wantedSize = options.outHeight;
        options.inJustDecodeBounds = false;
        // Integer division: a 400-pixel mask over a 100-pixel image gives 4; a taller original
        // gives 0, which the decoder treats as 1.
        options.inSampleSize = wantedSize / original.getHeight();
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskResId, options);
        Bitmap target = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        canvas.drawBitmap(original, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        // Both inputs are recycled, so the caller must not use the passed bitmap after process
        // returns.
        original.recycle();
        mask.recycle();

        return target;
    }

}
