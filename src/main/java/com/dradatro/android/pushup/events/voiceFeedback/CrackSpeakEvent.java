package com.dradatro.android.pushup.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

/**
 * Voice feedback: the n-th crack sound of the countdown.
 */
public class CrackSpeakEvent extends Event {

    private final int crackNr;

    public CrackSpeakEvent(int crackNr) {
        this.crackNr = crackNr;
    }

    public int getCrackNr() {
        return crackNr;
    }
}
