package com.dradatro.android.pushup.motion;

import com.dradatro.android.pushup.motion.MotionManager.ExerciseType;

/**
 * Counts a sit-up each time the torso comes up from lying back, read from orientation samples.
 */
public class BetterSitUpDetector extends MotionDetector {
    /**
     * Static, so shared by every instance and cleared for all by reset().
     */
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

    /**
     * The torso angle is the roll in values[2], as EvenBetterSitUpDetector reads it: about 0 lying
     * back, about 90 sitting up. Lying back (20 or less) arms the count, coming up to 60 or more
     * counts once.
     */
    @Override
    public void processOrientation(float[] values) {
        double angle = Math.abs(values[2]);
        if (angle <= 20.0d) {
            inDownPhase = true;
        } else if (angle >= 60.0d && inDownPhase) {
            inDownPhase = false;
            notifyMotion(getType());
        }
    }
}
