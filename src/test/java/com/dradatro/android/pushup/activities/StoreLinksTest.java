/*
 * Walks from the launcher intent to the store for the main screen's go-pro tab and each
 * cross-promo tile. The login screen is skipped, and the main screen is built from the intent the
 * skip started. After each click, store() builds the redirect screen from the intent just started,
 * asks the class's HTTP server for the redirect, and passes its Location to the web view client.
 * The market URL that the client starts is what the test compares.
 */
package com.dradatro.android.pushup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ui.activities.WebViewRedirectActivity;
import com.dradatro.android.pushup.StandInServer;
import com.dradatro.android.pushup.adapters.TrainingPagerAdapter;
import com.dradatro.android.pushup.database.DataTestSupport;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The store links of the main screen's go-pro and cross-promo tabs, from the launcher to the store.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {

    /**
     * A class rule wraps every test of the class, so the server is started once before them and
     * stopped after them.
     */
    @ClassRule
    public static final StandInServer SERVER = new StandInServer();

    /** Download on the go-pro tab leads to the pro app's store page, a tap on each cross-promo tile to that app's. */
    @Test
    public void goProAndCrossPromoReachTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The fresh process state and the provider must exist before the login screen is built,
        // since it starts from them.
        DataTestSupport.newProcess();
        DataTestSupport.startProvider(app);
        Activity login = Robolectric.buildActivity(FitnessAppLoginActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        login.findViewById(R.id.login_skip).performClick();
        ShadowLooper.idleMainLooper();
        // The intent the skip started is reused, so the main screen gets that intent's extras with
        // preventInterstitialAd set to true on top.
        Intent toMain = shadowOf(login).getNextStartedActivity().putExtra("preventInterstitialAd", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.activity_main_pager);
        TrainingPagerAdapter tabs = (TrainingPagerAdapter) pager.getAdapter();

        // Each tab switch is followed by an idle so the tab's fragment has a view before
        // getFragmentAt(...).getView() is called.
        pager.setCurrentItem(tabs.goProIndex);
        ShadowLooper.idleMainLooper();
        tabs.getFragmentAt(tabs.goProIndex).getView().findViewById(R.id.fragment_go_pro_download).performClick();
        assertEquals("market://details?id=com.dradatro.android.squats.pro", store(main));

        pager.setCurrentItem(tabs.crossPromoIndex);
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) tabs.getFragmentAt(tabs.crossPromoIndex).getView().findViewById(R.id.fragment_cross_promo_gridview);
        // nothing else is installed: the tiles are the lite editions of the first six in the finder's list
        String[] packages = {"com.dradatro.android", "com.dradatro.android.me.lite", "com.dradatro.android.sixpack.lite",
                "com.dradatro.android.roadbike.lite", "com.dradatro.android.mountainbike.lite", "com.dradatro.android.sleepbetter.lite"};
        assertEquals(packages.length, grid.getAdapter().getCount());
        for (int i = 0; i < packages.length; i++) {
            // performItemClick gets the tile's child view, its position i and an id of 0, and the
            // check follows each click because every store() call consumes one started intent.
            grid.performItemClick(grid.getChildAt(i), i, 0);
            assertEquals("market://details?id=" + packages[i], store(main));
        }
    }

    /** Opens the redirect screen the tap started and follows the server's redirect as its web view does. */
    private static String store(Activity from) throws Exception {
        // Built from the next intent that from started, so store() must run right after the click
        // that started the redirect screen.
        WebViewRedirectActivity screen = Robolectric.buildActivity(WebViewRedirectActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // The redirect screen's web view is read as the first child of the content root.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        HttpURLConnection http = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read
        // directly.
        http.setInstanceFollowRedirects(false);
        assertEquals(302, http.getResponseCode());
        // The Location is handed to the client as a web view would hand it on a redirect, and the
        // client is expected to start an ACTION_VIEW and finish the screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, http.getHeaderField("Location"));
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(screen.isFinishing());
        return store.getDataString();
    }
}
