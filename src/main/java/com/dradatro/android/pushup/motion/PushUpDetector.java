/*
 * Push-up detector that counts through onSample instead of the spectral path, because its all-zero
 * weights make processAcceleration drop every sample.
 */
package com.dradatro.android.pushup.motion;

import com.dradatro.android.pushup.motion.MotionManager.ExerciseType;

public class PushUpDetector extends MotionDetector {
    private float pushThreshold;

    public PushUpDetector(float pushThreshold) {
        super(ExerciseType.PUSH_UP, 0.0f, 0.0f, 0.0f, 1, 0.0f, 1, 500);
        this.pushThreshold = pushThreshold;
    }

    public void onSample(float value) {
        // A threshold of 0 disables counting. Otherwise every value below the threshold notifies
        // once, so a run of low samples counts several times.
        if (this.pushThreshold != 0.0f && value < this.pushThreshold) {
            notifyMotion(ExerciseType.PUSH_UP);
        }
    }
}
