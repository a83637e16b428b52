/*
 * Checks what the Application class declared in the manifest sets up once Robolectric creates it:
 * the squat branch's lite configuration, the market name, the shared view model and the start
 * counter. It also checks that the foreground flag follows started activities and clears only
 * after a delay once the last one stops.
 */
package com.dradatro.android.pushup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FitnessApplicationTest {

    /** The manifest's Application sets up the squat app's lite configuration and its view model. */
    @Test
    public void appComesUpWithSquatConfiguration() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FitnessApplication);

        FitnessAppConfiguration configuration = (FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        assertEquals("squats", configuration.getGamificationAppBranch());
        assertFalse(configuration.isPro());
        assertFalse(configuration.isNoAdsFeatureAvailable());
        assertEquals("GOOGLE", ApplicationStatus.getInstance().getMarketName());

        // The squat view model is installed as the general ViewModel instance, so code calling
        // ViewModel.getInstance gets it.
        assertSame(PushUpViewModel.getInstance(), ViewModel.getInstance());
        assertSame(app, PushUpViewModel.getInstance().getApplicationContext());
        assertEquals(1, (int) PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().appStartCount.get());
    }

    /** A started screen puts the app in the foreground; 3 s after the last one stops it is in the background. */
    @Test
    public void foregroundFollowsStartedActivities() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create().start();
        assertTrue(isAppInForeground());

        screen.stop();
        // The flag still holds 2 s after the stop and is cleared after 2 s more, so the switch
        // falls after 2 s and by 4 s.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(isAppInForeground());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(isAppInForeground());
    }

    private static boolean isAppInForeground() {
        // Reads the foreground flag from the general settings of the shared view model.
        return ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isAppInForeground.get();
    }
}
