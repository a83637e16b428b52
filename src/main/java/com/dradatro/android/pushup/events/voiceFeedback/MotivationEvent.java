/*
 * An immutable event that carries a motivation message number, set by the constructor and read
 * through the getter.
 */
package com.dradatro.android.pushup.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

/**
 * Voice feedback: motivation message number n.
 */
public class MotivationEvent extends Event {

    private final int motivation;

    public MotivationEvent(int motivation) {
        this.motivation = motivation;
    }

    public int getMotivation() {
        return motivation;
    }
}
