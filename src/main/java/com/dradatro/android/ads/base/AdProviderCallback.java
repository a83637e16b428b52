package com.dradatro.android.ads.base;

/**
 * Told by an ad provider whether its ad could be shown.
 */
public interface AdProviderCallback {

    void onSuccess();

    void onFailure();
}
