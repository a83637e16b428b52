/*
 * Plays voice cues one at a time on one background thread. Callers on any thread put VoiceCommand
 * objects into a shared blocking queue, and run takes each one, reads the push-up voice feedback
 * settings and plays the file with a new MediaPlayer before it takes the next.
 * startVoiceFeedbackThread must be called before anything plays, and stopVoiceFeedbackThread ends
 * the loop and drops what is still queued.
 */
package com.dradatro.android.common.voicefeedback;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.dradatro.android.common.data.VoiceCommand;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.pushup.viewmodel.PushUpVoiceFeedbackSettings;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays queued cue files one after another on a thread of its own, at the volume of the voice
 * feedback settings; while voice feedback is switched off, queued cues are dropped.
 */
public class VoiceFeedbackManager implements Runnable {

    private static final String TAG = "VoiceFeedbackManager";

    private final Context context;
    private final BlockingQueue<VoiceCommand> queue = new LinkedBlockingQueue<VoiceCommand>();
    /**
     * The run loop compares this field with its own thread, so setting it to null ends the old
     * loop once its current cue is done.
     */
    private volatile Thread thread;
    /**
     * Set only around a cue's playback, so isInProgress stays true after take has emptied the
     * queue.
     */
    private volatile boolean playing;

    public VoiceFeedbackManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void startVoiceFeedbackThread() {
        // Only one playback thread runs at a time. After a stop, this starts a new one.
        if (thread == null) {
            thread = new Thread(this, "VoiceFeedbackPlayback");
            thread.start();
        }
    }

    public boolean isVoiceFeedbackThreadRunning() {
        return thread != null && thread.isAlive();
    }

    public synchronized void stopVoiceFeedbackThread() {
        if (thread != null) {
            // The interrupt wakes the thread out of take or out of the wait on a playing cue, and
            // run then returns.
            thread.interrupt();
            thread = null;
        }
        // Cleared cues are never passed to completed.
        queue.clear();
    }

    /**
     * @param replaceQueued drop the cues still waiting before this one is queued
     */
    public void addCommand(VoiceCommand command, boolean replaceQueued) {
        if (replaceQueued) {
            // Only waiting cues are dropped; a cue that is already playing goes on to its end.
            queue.clear();
        }
        if (command != null) {
            AppLog.debug(TAG, "queued " + command);
            queue.add(command);
        }
    }

    public void addCommands(List<VoiceCommand> commands, boolean replaceQueued) {
        if (replaceQueued) {
            queue.clear();
        }
        for (VoiceCommand command : commands) {
            addCommand(command, false);
        }
    }

    /**
     * True while a cue plays or waits to be played.
     */
    public boolean isInProgress() {
        return playing || !queue.isEmpty();
    }

    @Override
    public void run() {
        while (thread == Thread.currentThread()) {
            VoiceCommand command;
            try {
                command = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            playing = true;
            try {
                // Settings are read again for each cue, so a change takes effect from the next
                // cue. Volume 0 to 100 becomes the player's 0.0 to 1.0, e.g. 80 becomes 0.8. When
                // feedback is off, the taken cue is skipped.
                PushUpVoiceFeedbackSettings settings = PushUpViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings();
                if (settings.enabled.get()) {
                    play(command, settings.volume.get() / 100f);
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // Any other failure is logged and the loop goes on to the next cue.
                AppLog.errorWithThrowable(TAG, "cannot play " + command, e);
            } finally {
                playing = false;
                // Runs for every cue that was taken, whether it played, was skipped or failed, and
                // also on an interrupt.
                command.completed();
            }
        }
    }

    private void play(VoiceCommand command, float volume) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        MediaPlayer player = new MediaPlayer();
        try {
            if (command.isAsset()) {
                // An asset is read through a descriptor with an offset and a length into the app
                // package.
                AssetFileDescriptor descriptor = context.getAssets().openFd(command.getPath());
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
            } else {
                player.setDataSource(command.getPath());
            }
            player.setVolume(volume, volume);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    done.countDown();
                }
            });
            player.prepare();
            AppLog.debug(TAG, "playing " + command);
            // The wait lasts the cue's length plus 2000 ms, e.g. 3500 ms for a 1500 ms cue. An
            // unknown negative duration counts as 0.
            player.start();
            // a cue is short; a player that never reports completion does not block the queue
            done.await(Math.max(player.getDuration(), 0) + 2000L, TimeUnit.MILLISECONDS);
        } finally {
            // Frees the player for each cue, even when an error or an interrupt ends the wait.
            player.release();
        }
    }
}
