/*
 * An immutable event that carries how many repetitions remain, set once in the constructor and
 * read through the getter.
 */
package com.dradatro.android.pushup.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

/**
 * Voice feedback: repetitions still to go.
 */
public class PushUpsToGoSpeakEvent extends Event {

    private final int value;

    public PushUpsToGoSpeakEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
