package com.dradatro.android.ads.manager;

import android.app.Activity;
import android.content.Context;

import com.dradatro.android.ads.provider.interstitial.InterstitialAdBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Interstitial manager: holds the interstitial providers of a screen by key and loads them for an
 * activity, telling its listener when one has loaded, failed or been closed.
 */
public abstract class AdEventCallbacks {

    /**
     * Events of one interstitial load.
     */
    public interface Listener {

        void onLoaded(InterstitialAdBase interstitialAdBase);

        void onFailed(int errorCode, String errorMessage, Exception exception);

        void onClosed();
    }

    /** the providers by key; "*" holds the ones for any screen */
    protected final Map<String, List<InterstitialAdBase>> adMap;

    public AdEventCallbacks(Context context) {
        adMap = buildAdMap(context);
    }

    protected abstract boolean isEnabled();

    protected abstract Map<String, List<InterstitialAdBase>> buildAdMap(Context context);

    /**
     * Loads the providers in turn: the first one that loads is handed to the listener, each failure
     * moves on to the next, and the listener hears the last failure when none loaded.
     */
    public void load(Activity activity, Listener listener) {
        if (!isEnabled()) {
            return;
        }
        List<InterstitialAdBase> providers = new ArrayList<InterstitialAdBase>();
        for (List<InterstitialAdBase> list : adMap.values()) {
            providers.addAll(list);
        }
        loadNext(activity, providers, 0, listener);
    }

    private void loadNext(final Activity activity, final List<InterstitialAdBase> providers, final int index, final Listener listener) {
        if (index >= providers.size()) {
            return;
        }
        providers.get(index).load(activity, new Listener() {
            @Override
            public void onLoaded(InterstitialAdBase interstitialAdBase) {
                listener.onLoaded(interstitialAdBase);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage, Exception exception) {
                if (index + 1 < providers.size()) {
                    loadNext(activity, providers, index + 1, listener);
                } else {
                    listener.onFailed(errorCode, errorMessage, exception);
                }
            }

            @Override
            public void onClosed() {
                listener.onClosed();
            }
        });
    }
}
