/*
 * Sets up the banner ad manager from a list of ad units. Each unit becomes a BannerAdProvider with
 * its own size, and providers are grouped into lists keyed by the unit's key. The constructor
 * swaps the inherited adMap for this map once adUnits is set.
 */
package com.dradatro.android.pushup.helpers;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.dradatro.android.ads.manager.AdBannerManager;
import com.dradatro.android.ads.base.BaseAdProvider;
import com.dradatro.android.ads.banner.BannerAdProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdMobBannerView extends AdBannerManager {

    private final AdUnit[] adUnits;

    public AdMobBannerView(ViewGroup rootView, Context context, AdUnit... adUnits) {
        super(rootView, context);
        this.adUnits = adUnits;

        // Rebuilt here rather than left to the superclass, since buildAdMap depends on adUnits,
        // which is assigned only after super(rootView, context).
        adMap.clear();
        adMap.putAll(buildAdMap());
    }

    @Override
    protected Map<String, List<BaseAdProvider>> buildAdMap() {
        Map<String, List<BaseAdProvider>> adMap = new HashMap<String, List<BaseAdProvider>>();
        if (adUnits == null || adUnits.length == 0) return adMap;

        // Providers with the same key are appended to one list in argument order. Two units with
        // key "*" yield {"*": [banner 1, banner 2]}.
        for (AdUnit u : adUnits) {
            List<BaseAdProvider> list;

            if (adMap.containsKey(u.key)) {
                list = adMap.get(u.key);
            } else {
                list = new ArrayList<BaseAdProvider>();
                adMap.put(u.key, list);
            }
            BannerAdProvider adMobView = new BannerAdProvider(u.id);
            adMobView.setAdSizes(u.size);
            list.add(adMobView);
        }
        return adMap;
    }

    public static class AdUnit {
        private final String id;
        private final AdSize size;
        private final String key;

        public AdUnit(String id, AdSize size, String key) {
            this.id = id;
            this.size = size;
            this.key = key;
        }

        /**
         * Defaults to a standard BANNER size under the shared "*" key.
         */
        public AdUnit(String id) {
            this(id, AdSize.BANNER, "*");
        }
    }

}
