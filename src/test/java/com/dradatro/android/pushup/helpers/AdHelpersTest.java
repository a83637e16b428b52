/*
 * Robolectric tests of the ad helpers. The first builds a banner into a FrameLayout slot and
 * counts the slot's children after the main looper has run its queued work, once with the default
 * network and once with no active network. The second checks how the interstitial and banner
 * helpers file their units by key in the maps they build.
 */
package com.dradatro.android.pushup.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdHelpersTest {

    /** The banner of the slot is shown in the ad container; without a connection none is. */
    @Test
    public void bannerShowsOnlyWithConnection() {
        // A started activity supplies the context that the banner and the connectivity service are
        // taken from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        AdMobBannerView banner = new AdMobBannerView(slot, activity, new AdMobBannerView.AdUnit("unit-a"));
        banner.loadAd();
        // Runs the work queued on the main thread before the slot is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof PublisherAdView);
        // Releases the first banner before the slot is replaced.
        banner.destroy();

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the shadow reports no connection, so even a second unit under "*"
        // must add no view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FrameLayout offlineSlot = new FrameLayout(activity);
        activity.setContentView(offlineSlot);
        new AdMobBannerView(offlineSlot, activity,
                new AdMobBannerView.AdUnit("unit-a"), new AdMobBannerView.AdUnit("unit-b", AdSize.BANNER, "*")).loadAd();
        ShadowLooper.idleMainLooper();
        assertEquals(0, offlineSlot.getChildCount());
    }

    /** Units are filed under their own key, so several units of one key are all kept. */
    @Test
    public void unitsAreFiledUnderTheirKey() {
        Context context = RuntimeEnvironment.getApplication();
        AdInterstitial interstitial = new AdInterstitial(context,
                new AdInterstitial.AdUnit("unit-a", "main"), new AdInterstitial.AdUnit("unit-b", "main"), new AdInterstitial.AdUnit("unit-c"));
        assertEquals(2, interstitial.buildAdMap(context).get("main").size());
        assertEquals(1, interstitial.buildAdMap(context).get("*").size());

        AdMobBannerView banner = new AdMobBannerView(new FrameLayout(context), context,
                new AdMobBannerView.AdUnit("unit-a", AdSize.BANNER, "stats"), new AdMobBannerView.AdUnit("unit-b", AdSize.BANNER, "stats"));
        assertEquals(2, banner.buildAdMap().get("stats").size());
        // Banner units given only "stats" yield no "*" entry at all, so get returns null.
        assertNull(banner.buildAdMap().get("*"));
    }
}
