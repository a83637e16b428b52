package com.dradatro.android.pushup.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.HintManager;
import com.dradatro.android.common.util.flags.SessionFlagUtils;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.database.PreferenceEnums.SessionType;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import org.junit.Before;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainScreenAdRuleTest {

    /** Each test counts only its own sessions and runs: a new process, its provider started as on a device. */
    @Before
    public void newProcess() {
        com.dradatro.android.pushup.database.DataTestSupport.newProcess();
        com.dradatro.android.pushup.database.DataTestSupport.startProvider(RuntimeEnvironment.getApplication());
    }

    /** The flag MainActivity shows the main-screen interstitial under. */
    private static final long MAIN_SCREEN_FLAG = 17196646401L;

    private static class NoAdsConfiguration extends FitnessAppConfiguration {
        NoAdsConfiguration(Context context) {
            super(context);
        }

        @Override
        public boolean isNoAdsFeatureAvailable() {
            return true;
        }
    }

    /**
     * The database helper is made once per process, for the first app and user it sees; each test
     * has an app of its own, so the helper is made anew for it.
     */
    @Before
    public void newDatabaseHelper() throws Exception {
        Field instance = PushUpDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void saveSessions(Context context, int count) {
        long userId = PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            PushUpDatabaseHelper.getInstance(context).insertSession(new Session(0, 1, 20, 8, 0, SessionType.values()[0], false, 6,
                    now - 600000, now - 60000, 0, userId, 16, false, false, false, false), false);
        }
    }

    private static boolean showMainScreenAd(Activity activity) {
        boolean shown = SessionFlagUtils.showOnce(MAIN_SCREEN_FLAG, activity, new MainScreenAdRule(activity));
        ShadowLooper.idleMainLooper();
        return shown;
    }

    private static Activity runWithEarlierRuns(int earlierRuns, int sessions) {
        Application app = RuntimeEnvironment.getApplication();
        HintManager counters = new HintManager();
        for (int i = 0; i < earlierRuns; i++) {
            counters.increment(MAIN_SCREEN_FLAG);
        }
        saveSessions(app, sessions);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * From the fourth run that reaches the main screen, with three saved sessions, the
     * interstitial is shown, and only once in the run.
     */
    @Test
    public void interstitialShownOnceByItsRule() {
        Activity main = runWithEarlierRuns(3, 3);
        assertTrue(showMainScreenAd(main));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        assertFalse(showMainScreenAd(main));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Not in the third run, not with two sessions, and never with the no-ads feature. */
    @Test
    public void notShownInTheThirdRun() {
        assertFalse(showMainScreenAd(runWithEarlierRuns(2, 3)));
    }

    @Test
    public void notShownWithTwoSessions() {
        Activity main = runWithEarlierRuns(3, 2);
        assertEquals(2, PushUpDatabaseHelper.getInstance(main).getSessionCount());
        assertFalse(showMainScreenAd(main));
    }

    @Test
    public void neverShownWithNoAds() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationStatus.initialize(app, new NoAdsConfiguration(app), "GOOGLE", "client", "secret");
        assertFalse(showMainScreenAd(runWithEarlierRuns(10, 5)));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
