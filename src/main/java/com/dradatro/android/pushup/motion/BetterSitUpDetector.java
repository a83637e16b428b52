/*
 * Sit-up detector that relies on the inherited spectral counting with only the z axis weighted.
 * Its two static flags are shared by all instances and reset by every constructor.
 */
package com.dradatro.android.pushup.motion;

import com.dradatro.android.pushup.motion.MotionManager.ExerciseType;

public class BetterSitUpDetector extends MotionDetector {
    private static boolean inDownPhase;
    private static boolean repReady;

    public BetterSitUpDetector() {
        this(ExerciseType.BETTER_SIT_UP);
    }

    public BetterSitUpDetector(ExerciseType type) {
        super(type, 0.0f, 0.0f, 1.0f, 4, 0.1f, 4, 500);
        reset();
    }

    public static void reset() {
        inDownPhase = false;
        repReady = true;
    }
}
