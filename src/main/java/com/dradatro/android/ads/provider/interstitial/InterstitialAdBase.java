package com.dradatro.android.ads.provider.interstitial;

import android.app.Activity;

import com.dradatro.android.ads.manager.AdEventCallbacks;
import com.dradatro.android.ads.util.AdAvailability;

/**
 * An interstitial ad of one ad unit: loaded for an activity, then shown when the listener hears it
 * has loaded.
 */
public abstract class InterstitialAdBase {

    /** the tag used for logging: the provider's own class name */
    protected final String tag;

    private final String adUnitId;

    public InterstitialAdBase(String adUnitId) {
        this.tag = getClass().getSimpleName();
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Loads the ad for the activity. An ad that needs a connection fails at once, through the
     * listener, when AdAvailability reports none.
     */
    public void load(Activity activity, AdEventCallbacks.Listener listener) {
        if (requiresConnection() && !AdAvailability.isAvailable(activity)) {
            listener.onFailed(-1, "no connection", new Exception("no connection for " + adUnitId));
        } else {
            loadAd(activity, listener);
        }
    }

    protected abstract void loadAd(Activity activity, AdEventCallbacks.Listener listener);

    public abstract boolean requiresConnection();

    public abstract int getAdType();

    public abstract void show();
}
