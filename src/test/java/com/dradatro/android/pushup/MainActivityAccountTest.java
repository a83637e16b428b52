package com.dradatro.android.pushup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.activities.MainActivity;
import com.dradatro.android.pushup.database.DataTestSupport;
import com.dradatro.android.webservice.Webservice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * MainActivity against the stand-in server: the account update it runs at start, sharing from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAccountTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void startServices() throws Exception {
        DataTestSupport.newProcess();
        FitnessApplication app = (FitnessApplication) RuntimeEnvironment.getApplication();
        app.setupServices(app);
        DataTestSupport.startProvider(app);
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * A stored login the server no longer accepts (an auth error) logs the user out and asks to log in again;
     * OK opens the login screen.
     */
    @Test
    public void rejectedLoginAtStartLogsOutAndAsksForLogin() throws Exception {
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        user.id.set(4711L);
        user.email.set("gone@mail.example");
        user.password.set("changed");
        user.loginType.set(1);
        Webservice.setSessionToken("stale-token");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("preventInterstitialAd", true)).setup().get();
        for (int i = 0; i < 100 && user.isUserLoggedIn(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertFalse(user.isUserLoggedIn());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable());
    }

    /** Sharing from the main tab's menu: the server's answer reaches the main screen, which says it was shared. */
    @Test
    public void shareFromMainTabReportsItsResult() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("preventInterstitialAd", true)).setup().get();
        ShadowLooper.idleMainLooper();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        activity.onOptionsItemSelected(new RoboMenuItem(com.deep.squat.exercise.master.R.id.menu_main_share));
        Intent share = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SharingService.class.getName(), share.getComponent().getClassName());
        Robolectric.buildService(SharingService.class, share).create().startCommand(0, 1);

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        Object last = null;
        for (int i = 0; i < 200 && !((last = content.getChildAt(content.getChildCount() - 1)) instanceof TextView); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Shared on social media", last instanceof TextView ? ((TextView) last).getText().toString() : last);
    }
}
