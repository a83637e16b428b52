/*
 * An immutable event that carries the count to speak, set in the constructor and only read
 * afterwards.
 */
package com.dradatro.android.pushup.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

/**
 * Voice feedback: speak a count.
 */
public class PushSpeakEvent extends Event {

    private final int value;

    public PushSpeakEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
