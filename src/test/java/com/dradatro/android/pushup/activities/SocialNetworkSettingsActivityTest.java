/*
 * Builds the social network settings screen and checks that its layout sits in the toolbar host,
 * with the toolbar serving as the support action bar. It then clicks each connect button twice and
 * reads the captions, plus the Facebook token flag from the shared ViewModel singleton.
 */
package com.dradatro.android.pushup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.viewmodel.ViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SocialNetworkSettingsActivityTest {

    /**
     * The screen's layout goes under the toolbar, which becomes its action bar; Facebook and Twitter are connected
     * from the social network settings, then disconnected again.
     */
    @Test
    public void connectsAndDisconnectsFacebookAndTwitter() {
        SocialNetworkSettingsActivity activity = Robolectric.buildActivity(SocialNetworkSettingsActivity.class).setup().get();
        // The host's content container holds exactly one child, the screen's own layout.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.found_toolbar_host_content)).getChildCount());
        assertSame(activity.findViewById(R.id.found_toolbar_host_toolbar), activity.getToolbar());
        assertNotNull(activity.getSupportActionBar());
        Button facebook = (Button) activity.findViewById(R.id.settings_socialnetworks_btn_facebook_connect);
        Button twitter = (Button) activity.findViewById(R.id.settings_socialnetworks_btn_twitter_login);
        // Captions are compared with the app's string resources, not literals, so the test holds
        // in any resource language.
        String connect = activity.getString(R.string.connect);
        String disconnect = activity.getString(R.string.disconnect);
        assertEquals(connect, facebook.getText().toString());
        assertEquals(connect, twitter.getText().toString());

        facebook.performClick();
        // Idling after each click runs whatever the click posted to the main looper, so captions
        // changed later are read in their final state.
        ShadowLooper.idleMainLooper();
        twitter.performClick();
        ShadowLooper.idleMainLooper();
        // Only the Facebook side is checked in the settings model; Twitter is judged by its
        // caption alone.
        assertTrue(ViewModel.getInstance().getSettingsViewModel().getUserSettings().hasFacebookAccessToken());
        assertEquals(disconnect, facebook.getText().toString());
        assertEquals(disconnect, twitter.getText().toString());

        // A second click on each connected button disconnects it, which turns the captions back to
        // the connect text.
        facebook.performClick();
        ShadowLooper.idleMainLooper();
        twitter.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(connect, facebook.getText().toString());
        assertEquals(connect, twitter.getText().toString());
    }
}
