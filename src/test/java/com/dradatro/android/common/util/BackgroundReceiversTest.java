/*
 * Covers two app-wide handlers. The install-referrer receiver parses a referrer string into the
 * campaign fields of the TrackingViewModel reached through the ViewModel singleton. CrashHandler
 * passes uncaught exceptions on to the default handler it replaced. The referrer is stored only
 * while a screen is in front, so the storing test sets up an activity first and the other test
 * calls onReceive with none.
 */
package com.dradatro.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dradatro.android.common.viewmodel.TrackingViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackgroundReceiversTest {

    /**
     * Gives each test a fresh folder, removed afterwards, for the crash handler's directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static TrackingViewModel tracking() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel();
    }

    /**
     * The Play store's install-referrer broadcast reaches the manifest's receiver, which stores the
     * campaign values; keys the referrer lacks become "not_set".
     */
    @Test
    public void installReferrerStoresCampaign() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();
        // Setting the package makes the broadcast explicit to this app, so it reaches the receiver
        // declared in the manifest.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=newsletter&utm_medium=email&utm_campaign=spring"));
        // Receivers run on the main looper, so the looper is idled before the fields are read.
        ShadowLooper.idleMainLooper();

        assertEquals("newsletter", tracking().utmSource.get());
        assertEquals("email", tracking().utmMedium.get());
        assertEquals("spring", tracking().utmCampaign.get());
        assertEquals("not_set", tracking().utmContent.get());
        assertEquals("not_set", tracking().utmTerm.get());
    }

    /** While no screen is in front the referrer is left alone, as AdjustTracker's rule says. */
    @Test
    public void referrerInBackgroundIsNotStored() {
        Application app = RuntimeEnvironment.getApplication();
        // Called directly, with no activity built, so no screen is in front.
        new InstallRefererReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=newsletter"));
        // Null rather than "not_set" shows that the receiver wrote nothing at all.
        assertNull(tracking().utmSource.get());
    }

    private static class RecordingHandler implements Thread.UncaughtExceptionHandler {
        Throwable received;

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            received = throwable;
        }
    }

    /** This app is a release build: an uncaught exception is handed on to the handler it replaced, and no stack trace is written. */
    @Test
    public void crashHandlerHandsOnInReleaseBuilds() {
        // The default handler is global to the JVM, so the old one is kept and put back in
        // finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        RecordingHandler system = new RecordingHandler();
        // Installed before CrashHandler is made, so it is the handler that CrashHandler hands on
        // to.
        Thread.setDefaultUncaughtExceptionHandler(system);
        try {
            File releaseDir = new File(folder.getRoot(), "release");
            IllegalStateException crash = new IllegalStateException("counter broke");
            new CrashHandler(releaseDir.getPath()).uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, system.received);
            // The directory never appears, so no stack trace file was written.
            assertTrue(!releaseDir.exists());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
