/*
 * Tip rule that shows a main-screen interstitial ad in place of a hint once its usage conditions
 * hold. The tip framework calls checkConditions with the progress counters and then calls
 * configure. configure turns the hint view off, loads the ad, and shows it only if loading
 * finishes while the activity is still running.
 */
package com.dradatro.android.pushup.rules;

import android.app.Activity;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.ads.manager.AdEventCallbacks;
import com.dradatro.android.ads.provider.interstitial.InterstitialAdBase;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.hints.Tip;
import com.dradatro.android.common.hints.TipProgress;
import com.dradatro.android.common.display.TipDisplay;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.helpers.AdInterstitial;

public class MainScreenAdRule extends Tip {
    private final Activity activity;
    private FitnessAppConfiguration configuration;

    public MainScreenAdRule(Activity activity) {
        this.activity = activity;
        // The project configuration is cast to FitnessAppConfiguration, so this rule expects that
        // configuration type to be the one installed.
        this.configuration = (FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
    }

    @Override
    public Long[] getTriggerIds() {
        return new Long[]{17196646444L};
    }

    @Override
    public boolean checkConditions(LongSparseArray<TipProgress> counters) {
        // While the no-ads feature is available the rule never fires, so no interstitial is
        // loaded.
        if (configuration.isNoAdsFeatureAvailable()) {
            return false;
        }

        int sessionCount = PushUpDatabaseHelper.getInstance(activity).getSessionCount();

        // Both thresholds must hold: a counter of 4 with 2 stored sessions returns false, while 4
        // with 3 sessions returns true.
        return counters.get(17196646401L).getCount() >= 4L && sessionCount >= 3;
    }

    @Override
    public void configure(final TipDisplay.Builder viewHint) {
        viewHint.setEnabled(false);

        new AdInterstitial(activity, new AdInterstitial.AdUnit(configuration.getAdIdMainScreenInterstitial())).load(activity, new AdEventCallbacks.Listener() {
            @Override
            public void onLoaded(InterstitialAdBase interstitialAdBase) {
                // The ad can finish loading after the user has left the screen; if the activity is
                // finishing, it is not shown.
                if (!activity.isFinishing()) {
                    interstitialAdBase.show();
                }
            }

            @Override
            public void onFailed(int i, String s, Exception e) {
                AppLog.error("MainScreenInterstitialAdRule", "onError: interstitialAdProviderError: " + i + ": " + s);
            }

            @Override
            public void onClosed() {
                // do nothing
            }
        });
    }

    @Override
    public void dismiss() {
        //No actions needed.
    }
}
