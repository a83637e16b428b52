package com.dradatro.android.pushup.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.pushup.contentProvider.FitnessAppContentProvider;
import com.dradatro.android.pushup.events.voiceFeedback.PushButtonEvent;
import com.dradatro.android.pushup.events.voiceFeedback.PushSpeakEvent;
import com.dradatro.android.pushup.service.impl.VoiceFeedbackService;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceFeedbackServiceTest {

    @Before
    public void openAppCache() {
        // the voices are rows of the app's content provider
        Robolectric.buildContentProvider(FitnessAppContentProvider.class).create();
    }

    /** The tenth counted repetition of a session is spoken: its number's cue of the built-in English voice is queued. */
    @Test
    public void countedRepetitionQueuesItsNumber() throws Exception {
        ServiceController<VoiceFeedbackService> service = Robolectric.buildService(VoiceFeedbackService.class).create();
        try {
            EventManager.getInstance().fire(new PushSpeakEvent(10));
            assertTrue(queued().toString(), waitFor("queued audio/en1/10.mp3"));
        } finally {
            service.destroy();
        }
    }

    /** Muted voice feedback plays nothing: a queued beep is dropped without reaching the player. */
    @Test
    public void mutedVoicePlaysNothing() throws Exception {
        PushUpViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().enabled.set(false);
        ServiceController<VoiceFeedbackService> service = Robolectric.buildService(VoiceFeedbackService.class).create();
        try {
            EventManager.getInstance().fire(new PushButtonEvent());
            assertTrue(waitFor("queued audio/beep.mp3"));
            Thread.sleep(300);
            for (String line : queued()) {
                assertTrue(line, !line.startsWith("cannot play") && !line.startsWith("playing"));
            }
        } finally {
            service.destroy();
        }
    }

    private static boolean waitFor(String line) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (queued().contains(line)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static List<String> queued() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VoiceFeedbackManager")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
