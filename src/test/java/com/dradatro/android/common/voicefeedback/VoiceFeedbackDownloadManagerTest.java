package com.dradatro.android.common.voicefeedback;

import static org.junit.Assert.assertEquals;

import com.dradatro.android.webservice.callbacks.WebServiceCallback;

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

    /** The app's server (named by the setting) serves no pack of voice "xx1". */
    @ClassRule
    public static final VoicePackServer SERVER = new VoicePackServer("/voicefeedback/android-pushup/en1_v2.zip");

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
