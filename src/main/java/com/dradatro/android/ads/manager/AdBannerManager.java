package com.dradatro.android.ads.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.dradatro.android.ads.base.AdProviderCallback;
import com.dradatro.android.ads.base.BaseAdProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Banner manager of one ad slot: shows the banner providers of the slot in turn until one of them
 * can show its ad, and hands pause, resume and destroy on to the one shown.
 */
public abstract class AdBannerManager {

    /** the providers by key; "*" holds the ones for any screen */
    protected final Map<String, List<BaseAdProvider>> adMap;

    private final ViewGroup rootView;
    private BaseAdProvider current;

    public AdBannerManager(ViewGroup rootView, Context context) {
        this.rootView = rootView;
        adMap = buildAdMap();
    }

    protected abstract Map<String, List<BaseAdProvider>> buildAdMap();

    public void loadAd() {
        List<BaseAdProvider> providers = new ArrayList<BaseAdProvider>();
        for (List<BaseAdProvider> list : adMap.values()) {
            providers.addAll(list);
        }
        showNext(providers, 0);
    }

    private void showNext(final List<BaseAdProvider> providers, final int index) {
        if (index >= providers.size()) {
            current = null;
            return;
        }
        current = providers.get(index);
        current.setCallback(new AdProviderCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                showNext(providers, index + 1);
            }
        });
        current.display(rootView);
    }

    public void pause() {
        if (current != null) {
            current.pause();
        }
    }

    public void resume() {
        if (current != null) {
            current.resume();
        }
    }

    public void destroy() {
        if (current != null) {
            current.destroy();
            current = null;
        }
    }
}
