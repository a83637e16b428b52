package com.dradatro.android.common.voicefeedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VoiceFeedbackDownloadManagerTest {

    private static final byte[] REST = "rest sound".getBytes();

    /** The app's server (named by the setting) serves the pack of voice "en1" in version 2. */
    @ClassRule
    public static final VoicePackServer SERVER = new VoicePackServer("/voicefeedback/android-pushup/en1_v2.zip")
            .with("rest.mp3", REST).with("numbers/", null).with("numbers/1.mp3", new byte[]{1});

    /** A voice pack is downloaded and unzipped into the folder the voice feedback plays from. */
    @Test
    public void downloadsAndUnzipsPack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Result result = new Result();

        new VoiceFeedbackDownloadManager(app, result).downloadLanguage("en", 2, 2, "android-pushup", null, "en1");
        result.await();

        File voice = new File(app.getFilesDir(), "audio/en1");
        assertEquals(1, result.status);
        assertEquals(voice.getPath(), result.answer);
        assertArrayEquals(REST, Files.readAllBytes(new File(voice, "rest.mp3").toPath()));
        assertTrue(new File(voice, "numbers/1.mp3").isFile());
        assertFalse("the zip is removed", new File(app.getFilesDir(), "audio/en1.zip").exists());
    }

    /** A pack the server doesn't have is one error, -3 (the download task's general -1 after it is not told). */
    @Test
    public void missingPackIsOneError() throws Exception {
        Result result = new Result();

        new VoiceFeedbackDownloadManager(RuntimeEnvironment.getApplication(), result).downloadLanguage("xx", 2, 1, "android-pushup", null, "xx1");
        result.await();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(1, result.calls.size());
        assertEquals(Integer.valueOf(-3), result.calls.get(0));
    }

    private static class Result implements WebServiceCallback {
        final List<Integer> calls = new ArrayList<Integer>();
        volatile int status;
        volatile Object answer;

        @Override
        public synchronized void onSuccess(int status, Object answer) {
            this.status = status;
            this.answer = answer;
            calls.add(status);
        }

        @Override
        public synchronized void onError(int status, Exception e, String message) {
            this.status = status;
            calls.add(status);
        }

        void await() throws InterruptedException {
            for (int i = 0; i < 1000 && isEmpty(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }

        private synchronized boolean isEmpty() {
            return calls.isEmpty();
        }
    }
}
