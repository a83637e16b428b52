/*
 * Counts squats purely through MotionDetector's inherited processing, configured by these
 * constructor arguments.
 */
package com.dradatro.android.pushup.motion;

public class SquatDetector extends MotionDetector {

    public SquatDetector() {
        super(MotionManager.ExerciseType.SQUAT, 1.0f, 0.0f, 0.0f, 4, 0.1f, 4, 500L);
    }

}
