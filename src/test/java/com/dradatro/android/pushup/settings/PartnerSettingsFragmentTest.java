/*
 * Opens the partner settings screen for a user newly logged in at the test server, and drives two
 * partner connect buttons. After each step it checks both the button label and the user's
 * connected flag. Connecting and disconnecting finish later, so awaitText polls the main looper
 * until the label changes. The default locale is set to Japan before each test and restored
 * afterwards from the value captured when the test object was created.
 */
package com.dradatro.android.pushup.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ui.activities.DocomoAuthActivity;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gamification.GamificationServer;
import com.dradatro.android.pushup.StandInServer;
import com.dradatro.android.pushup.activities.SettingsActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PartnerSettingsFragmentTest {

    /**
     * The class rule serves every test in this class from a single server.
     */
    @ClassRule
    public static final StandInServer SERVER = new StandInServer();

    /**
     * Captured when the test instance is made, before openPartnerSettings changes the default, so
     * restoreLocale can put it back.
     */
    private final Locale locale = Locale.getDefault();
    private User user;
    private SettingsActivity activity;

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** A registered user, logged in at the server, opens the partner settings (Docomo is offered in Japan). */
    @Before
    public void openPartnerSettings() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        // The nanoTime suffix gives each test a new account name, so registrations from earlier
        // tests on the same server do not clash.
        GamificationServer.logIn("partner" + System.nanoTime() + "@example.com", "Pat");
        // Read after logging in, so these are the logged-in user's settings that the connect flags
        // are checked on.
        user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();

        // The showFragment extra names the fragment SettingsActivity opens, so the partner screen
        // comes up directly.
        Intent partners = new Intent().putExtra("showFragment", PartnerSettingsFragment.class.getName());
        activity = Robolectric.buildActivity(SettingsActivity.class, partners).setup().get();
    }

    /** MyFitnessPal is connected (its sign-in, then the server), and disconnected again at the server. */
    @Test
    public void connectsAndDisconnectsMyFitnessPal() throws Exception {
        Button mfp = (Button) activity.findViewById(R.id.settings_partners_btn_my_fitness_pal_connect);
        assertEquals(activity.getString(R.string.connect), mfp.getText().toString());

        // Each click toggles the connection. The label flip is awaited before the user's flag is
        // checked, since the flag is set by the same asynchronous work.
        mfp.performClick();
        awaitText(mfp, activity.getString(R.string.disconnect));
        assertTrue(user.isMyFitnessPalConnected.get());

        mfp.performClick();
        awaitText(mfp, activity.getString(R.string.connect));
        assertFalse(user.isMyFitnessPalConnected.get());
    }

    /** An e-mail user connects Docomo (its sign-in screen, then the server), keeps the e-mail login and the button, disconnects and connects again. */
    @Test
    public void connectsDisconnectsAndReconnectsDocomo() throws Exception {
        Button docomo = (Button) activity.findViewById(R.id.settings_partners_btn_docomo_connect);
        connectDocomo(docomo);
        // Connecting the partner must leave the user logged in by e-mail.
        assertTrue(user.isDradatroLogin());

        // Disconnects, then connects again, to show that the button still works after a
        // disconnect.
        docomo.performClick();
        awaitText(docomo, activity.getString(R.string.partner_docomo_connect));
        connectDocomo(docomo);
    }

    private void connectDocomo(Button docomo) throws Exception {
        docomo.performClick();
        // The click starts the sign-in activity for a result. That activity is created from the
        // same intent, and the result it has set by then is handed back to the settings activity
        // as if the sign-in had returned.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DocomoAuthActivity.class.getName(), started.getComponent().getClassName());
        DocomoAuthActivity auth = Robolectric.buildActivity(DocomoAuthActivity.class, started).create().get();
        shadowOf(activity).receiveResult(started, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());

        // The server call follows the sign-in result, so the label is awaited before the flag and
        // the button's state are checked.
        awaitText(docomo, activity.getString(R.string.partner_docomo_disconnect));
        assertTrue(user.isDocomoConnected.get() && docomo.isShown() && docomo.isEnabled());
    }

    /**
     * Makes up to 1000 attempts 10 ms apart, about ten seconds, idling the main looper each time.
     * The final assert then reports whatever label the button ended with.
     */
    private static void awaitText(Button button, String text) throws InterruptedException {
        for (int i = 0; i < 1000 && !text.equals(button.getText().toString()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(text, button.getText().toString());
    }
}
