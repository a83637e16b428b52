/*
 * An immutable event that carries a push motivation number, set once by the constructor and read
 * by whoever handles it.
 */
package com.dradatro.android.pushup.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

/**
 * Voice feedback: push motivation number n.
 */
public class PushMotivationEvent extends Event {

    private final int motivation;

    public PushMotivationEvent(int motivation) {
        this.motivation = motivation;
    }

    public int getMotivation() {
        return motivation;
    }
}
