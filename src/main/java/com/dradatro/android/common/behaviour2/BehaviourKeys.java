package com.dradatro.android.common.behaviour2;

/**
 * Builds the key a behaviour counter is stored under. Behaviour ids keep their low 16 bits free
 * (e.g. 0x4010000 "resumed"), and the screen's report id fills them, so each screen counts its
 * own lifecycle events.
 */
public class BehaviourKeys {

    public static long getKey(long fragmentId, long behaviourId) {
        return behaviourId | fragmentId;
    }
}
