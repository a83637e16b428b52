/*
 * Sets up the interstitial ad manager from a list of ad units. Units are grouped into lists of
 * providers keyed by their key string. The resulting map replaces the inherited adMap after
 * construction. isEnabled always returns true.
 */
package com.dradatro.android.pushup.helpers;

import android.content.Context;

import com.dradatro.android.ads.manager.AdEventCallbacks;
import com.dradatro.android.ads.provider.interstitial.InterstitialAdBase;
import com.dradatro.android.ads.interstitial.InterstitialAdProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdInterstitial extends AdEventCallbacks {

    private final AdUnit[] adUnits;

    public AdInterstitial(Context context, AdUnit... adUnits) {
        super(context);
        // adUnits must be assigned before buildAdMap runs, because buildAdMap reads it. That is
        // why the map is cleared and rebuilt here, after super(context) has returned.
        this.adUnits = adUnits;

        adMap.clear();
        adMap.putAll(buildAdMap(context));
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected Map<String, List<InterstitialAdBase>> buildAdMap(Context context) {
        Map<String, List<InterstitialAdBase>> adMap = new HashMap<String, List<InterstitialAdBase>>();
        // Null or no units gives an empty map, so the inherited adMap ends up empty.
        if (adUnits == null || adUnits.length == 0) return adMap;

        // Units that share a key go into one list in argument order. For example, AdUnit("a") and
        // AdUnit("b") both default to "*", giving {"*": [provider a, provider b]}.
        for (AdUnit u : adUnits) {
            List<InterstitialAdBase> list;

            if (adMap.containsKey(u.key)) {
                list = adMap.get(u.key);
            } else {
                list = new ArrayList<InterstitialAdBase>();
                adMap.put(u.key, list);
            }
            InterstitialAdProvider adProvider = new InterstitialAdProvider(u.id);
            list.add(adProvider);
        }
        return adMap;
    }

    public static class AdUnit {
        private final String id;
        private final String key;

        public AdUnit(String id, String key) {
            this.id = id;
            this.key = key;
        }

        /**
         * Uses "*" as the key, so all keyless units share one provider list.
         */
        public AdUnit(String id) {
            this(id, "*");
        }
    }

}
