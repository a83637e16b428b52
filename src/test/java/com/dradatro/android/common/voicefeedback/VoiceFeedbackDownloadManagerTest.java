package com.dradatro.android.common.voicefeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradatro.android.common.util.StorageUtils;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VoiceFeedbackDownloadManagerTest {

    /** The app's server (named by the setting) serves a pack of voice "en1" past the task's 128 KiB buffer, and none of "xx1". */
    @ClassRule
    public static final VoicePackServer SERVER = new VoicePackServer("/voicefeedback/android-pushup/en1_v2.zip")
            .with("rest.mp3", randomBytes(140000));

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

    /** A pack that can't be written (a file stands where the voices' folder goes) is told as error -4. */
    @Test
    public void unwritablePackIsStorageError() throws Exception {
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audio");
        StorageUtils.deleteRecursive(audio, true);
        assertTrue(audio.createNewFile());
        Result result = new Result();

        new VoiceFeedbackDownloadManager(RuntimeEnvironment.getApplication(), result).downloadLanguage("en", 2, 1, "android-pushup", null, "en1");
        result.await();

        assertEquals(1, result.calls.size());
        assertEquals(Integer.valueOf(-4), result.calls.get(0));
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        new Random(1).nextBytes(bytes);
        return bytes;
    }

    private static class Result implements WebServiceCallback {
        final List<Integer> calls = new ArrayList<Integer>();

        @Override
        public synchronized void onSuccess(int status, Object answer) {
            calls.add(status);
        }

        @Override
        public synchronized void onError(int status, Exception e, String message) {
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
