/*
 * Carries one voice-feedback request through the event system at a fixed priority of 4. The
 * payload is either a SessionStats snapshot to be spoken or a command string, and a command can be
 * marked as a full path. A listener registered with setVoiceFeedbackListener is called back when
 * the consumer that plays the feedback invokes onVoiceFeedbackPlayed. An isDemo flag travels with
 * the event for that consumer.
 */
package com.dradatro.android.pushup.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;
import com.dradatro.android.pushup.model.SessionStats;

public class SessionDataEvent extends Event {

    private SessionStats data;
    private String command;
    private boolean force;
    private boolean isCommandWithFullPath = false;

    private VoiceFeedbackListener listener;
    private boolean isDemo = false;

    public interface VoiceFeedbackListener {
        void onVoiceFeedbackPlayed();
    }

    /**
     * Passed to the Event superclass by every constructor, so all instances share one priority.
     */
    private static final int PRIORITY = 4;

    public SessionDataEvent(SessionStats sessionData) {
        super(PRIORITY);
        this.data = sessionData;
        this.command = null;
        this.isCommandWithFullPath = false;
        this.force = false;
    }

    /**
     * Unlike the one-argument stats constructor, the caller chooses force here, and command keeps
     * its field default of null.
     */
    public SessionDataEvent(SessionStats sessionData, boolean isForce) {
        super(PRIORITY);
        this.data = sessionData;
        this.force = isForce;
        this.isCommandWithFullPath = false;
    }

    /**
     * Both command constructors leave data null and set force true, so every command event is
     * forced.
     */
    public SessionDataEvent(String command) {
        super(PRIORITY);
        this.data = null;
        this.command = command;
        this.isCommandWithFullPath = false;
        this.force = true;
    }

    public SessionDataEvent(String commandWithFullPath, boolean isCommandWithFullPath) {
        super(PRIORITY);
        this.data = null;
        this.command = commandWithFullPath;
        this.isCommandWithFullPath = isCommandWithFullPath;
        this.force = true;
    }


    public SessionStats getData() {
        return data;
    }

    public String getCommand() {
        return command;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isCommandWithFullPath() {
        return isCommandWithFullPath;
    }

    /**
     * Does nothing when no listener was set, so the player may call it unconditionally.
     */
    public void onVoiceFeedbackPlayed() {
        if (this.listener != null) {
            this.listener.onVoiceFeedbackPlayed();
        }
    }

    public void setVoiceFeedbackListener(VoiceFeedbackListener listener) {
        this.listener = listener;
    }

    public void setIsDemo(boolean isDemo) {
        this.isDemo = isDemo;
    }

    public boolean isDemo() {
        return isDemo;
    }

    @Override
    public String toString() {
        // Leaves out isDemo and isCommandWithFullPath.
        return "sessionData: " + (data == null ? "null" : data.toString()) + ", command: " + command + ", isForce: " + force + ", listener available: " + (listener != null);
    }
}
