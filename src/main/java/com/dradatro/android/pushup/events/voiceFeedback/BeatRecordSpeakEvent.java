package com.dradatro.android.pushup.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

/**
 * Voice feedback: repetitions needed to beat the record.
 */
public class BeatRecordSpeakEvent extends Event {

    private final int value;

    public BeatRecordSpeakEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
