package com.dradatro.android.pushup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.sportsession.ExtendedSportSessionData;
import at.dradatro.server.comm.resources.data.sportsession.FitnessSessionData;
import at.dradatro.server.comm.resources.data.sportsession.FitnessSet;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionUploadRequest;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionUploadResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gamification.GamificationServer;
import com.dradatro.android.gamification.activities.BadgeActivity;
import com.dradatro.android.pushup.activities.MainActivity;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;
import com.dradatro.android.pushup.database.DataTestSupport;
import com.dradatro.android.pushup.database.PreferenceEnums.SessionType;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.helpers.SessionUploadHelper;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.webservice.Calls;
import com.dradatro.android.webservice.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * MainActivity against the stand-in server: the account update and sync it runs at start, sharing from its menu.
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

    /** Sharing from the main tab's menu: the server's answer reaches the main screen, which says it was shared, or with the network off why not. */
    @Test
    public void shareFromMainTabReportsItsResult() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("preventInterstitialAd", true)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Shared on social media", shareFromMenu(activity));
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("No connection to the server.", shareFromMenu(activity));
    }

    /** Shares from the main tab's menu through the sharing service; gives the text the main screen then shows at its foot. */
    private static Object shareFromMenu(MainActivity activity) throws Exception {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        activity.onOptionsItemSelected(new RoboMenuItem(com.deep.squat.exercise.master.R.id.menu_main_share));
        Intent share = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SharingService.class.getName(), share.getComponent().getClassName());
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        Object before = content.getChildAt(content.getChildCount() - 1);
        Robolectric.buildService(SharingService.class, share).create().startCommand(0, 1);

        Object last = before;
        for (int i = 0; i < 200 && ((last = content.getChildAt(content.getChildCount() - 1)) == before || !(last instanceof TextView)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return last instanceof TextView ? ((TextView) last).getText().toString() : last;
    }

    /**
     * A session uploaded from another device for the logged-in user comes into the database and the statistics at the
     * next start, and the record is its best set; a session of another sport type changes nothing for squats.
     */
    @Test
    public void sessionFromAnotherDeviceComesInAtStart() throws Exception {
        GamificationServer.logIn("sam@mail.example", "Sam");

        // the other device uploads a session of 12 squats in the sets 4, 3, 3, 2, as the app does
        List<FitnessSet> sets = new ArrayList<>();
        for (int repetitions : new int[]{4, 3, 3, 2}) {
            FitnessSet set = new FitnessSet();
            set.setRepetitions(repetitions);
            set.setDuration(10000);
            sets.add(set);
        }
        FitnessSessionData fitness = new FitnessSessionData();
        fitness.setSets(sets);
        fitness.setMaxRepetitions(4);
        ExtendedSportSessionData extended = new ExtendedSportSessionData();
        extended.setFitness(fitness);
        final RunSessionUploadRequest session = new RunSessionUploadRequest();
        session.setCalories(6);
        session.setSportTypeId(((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getSportType());
        session.setStartTime(System.currentTimeMillis() - 60000);
        session.setEndTime(System.currentTimeMillis());
        session.setExtendedData(extended);
        assertTrue(Calls.call(callback -> Webservice.uploadManualSession(Calls.convert(session, RunSessionUploadResponse.class), callback)).success);
        // and a session of another sport type (e.g. from the push-up app) with a best set of 20
        fitness.setMaxRepetitions(20);
        session.setSportTypeId(1);
        assertTrue(Calls.call(callback -> Webservice.uploadManualSession(Calls.convert(session, RunSessionUploadResponse.class), callback)).success);

        Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("preventInterstitialAd", true)).setup();
        PushUpDatabaseHelper database = PushUpDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // the sync imports the sessions, then caches the server's record
        for (int i = 0; i < 200 && FitnessAppCache.getInstance(RuntimeEnvironment.getApplication()).getRepetitionCount("squats") == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, database.getSessionCount());
        assertEquals(12, database.getTotalStatistics().pushupCount);
        assertEquals(4, database.getBestPushupsWithGamification(RuntimeEnvironment.getApplication()));
    }

    /** A badge the server awards for the session just finished opens the new-badge screen when the main screen resumes, once. */
    @Test
    public void newBadgeShownWhenTheMainScreenResumes() throws Exception {
        long userId = GamificationServer.logIn("bea@mail.example", "Bea");
        long now = System.currentTimeMillis();
        Session session = new Session(0, 1, 12, 12, 0, SessionType.RECORD, false, 6, now - 60000, now, 0, userId, 16, false, false, false, false);
        session.setInternalSessionId(PushUpDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertSession(session, false));
        // as the session screen does when the session ends, before the main screen comes back
        SessionUploadHelper.uploadSession(Robolectric.buildActivity(Activity.class).setup().get(), session);
        FitnessAppCache cache = FitnessAppCache.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && cache.getNewAwardedBadges().isEmpty(); i++) {
            Thread.sleep(50);
        }

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("preventInterstitialAd", true)).setup();
        Intent badges = org.robolectric.Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BadgeActivity.class.getName(), badges.getComponent().getClassName());
        assertFalse(((List<?>) badges.getSerializableExtra("badgeList")).isEmpty());
        main.pause().resume();
        assertNull(org.robolectric.Shadows.shadowOf(main.get()).getNextStartedActivity());
    }
}
