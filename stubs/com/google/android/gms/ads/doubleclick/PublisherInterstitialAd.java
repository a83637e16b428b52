// Stand-in for Google Play services' DoubleClick PublisherInterstitialAd (the ad service can't be had
// here): loading succeeds at once (told to the listener on the main thread); show() opens a plain
// labelled placeholder dialog, and closing it tells the listener.
package com.google.android.gms.ads.doubleclick;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.v("PublisherInterstitialAd", "ad request for " + adUnitId + ": " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The placeholder opens even when no ad has loaded, whereas the Google Mobile Ads SDK shows
     * nothing in that case.
     */
    public void show() {
        loaded = false;
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.LTGRAY);
        label.setMinHeight(400);
        label.setText("Interstitial ad placeholder: " + adUnitId);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(label);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        dialog.show();
    }
}
