// Stand-in for Google Play services ads' AdListener: told when an ad has loaded, failed to load or
// been closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
