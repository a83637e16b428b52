package com.dradatro.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.viewmodel.TrackingViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.FitnessAppConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackgroundReceiversTest {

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
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=newsletter&utm_medium=email&utm_campaign=spring"));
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
        new InstallRefererReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=newsletter"));
        assertNull(tracking().utmSource.get());
    }

    private static class DeveloperConfiguration extends FitnessAppConfiguration {
        DeveloperConfiguration(Context context) {
            super(context);
        }

        @Override
        public boolean isDeveloperVersion() {
            return true;
        }
    }

    private static class RecordingHandler implements Thread.UncaughtExceptionHandler {
        Throwable received;

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            received = throwable;
        }
    }

    /**
     * A developer build writes the stack trace of an uncaught exception to the crash folder, then
     * hands it on to the handler it replaced; a release build only hands it on.
     */
    @Test
    public void crashHandlerWritesStackTraceInDeveloperBuilds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        RecordingHandler system = new RecordingHandler();
        Thread.setDefaultUncaughtExceptionHandler(system);
        try {
            File releaseDir = new File(folder.getRoot(), "release");
            IllegalStateException crash = new IllegalStateException("counter broke");
            new CrashHandler(releaseDir.getPath()).uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, system.received);
            assertTrue(!releaseDir.exists());

            ApplicationStatus.initialize(app, new DeveloperConfiguration(app), "GOOGLE", "client", "secret");
            File developerDir = new File(folder.getRoot(), "exceptions");
            new CrashHandler(developerDir.getPath()).uncaughtException(Thread.currentThread(), crash);
            File[] files = developerDir.listFiles();
            assertEquals(1, files.length);
            assertTrue(files[0].getName().startsWith("exception_"));
            String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains("IllegalStateException: counter broke"));
            assertSame(crash, system.received);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
