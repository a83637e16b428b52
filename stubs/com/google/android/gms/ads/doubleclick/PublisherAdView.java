// Stand-in for Google Play services' DoubleClick PublisherAdView (the ad service can't be had here):
// a plain labelled placeholder of the first ad size, showing its ad unit once an ad is loaded.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private final TextView label;
    private String adUnitId;

    public PublisherAdView(Context context) {
        super(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.LTGRAY);
        label.setText("Ad");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        if (adSizes != null && adSizes.length > 0) {
            float density = getResources().getDisplayMetrics().density;
            setLayoutParams(new ViewGroup.LayoutParams((int) (adSizes[0].getWidth() * density), (int) (adSizes[0].getHeight() * density)));
        }
    }

    public void loadAd(PublisherAdRequest request) {
        Log.v("PublisherAdView", "ad request for " + adUnitId + ": " + request);
        label.setText("Ad placeholder: " + adUnitId);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}
