/*
 * Spectral detector that weights only the y axis, with a noise floor of 0.06 and a minimum spacing
 * of 500 ms.
 */
package com.dradatro.android.pushup.motion;

import com.dradatro.android.pushup.motion.MotionManager.ExerciseType;

public class PullUpDetector extends MotionDetector {
    public PullUpDetector() {
        super(ExerciseType.PULL_UP, 0.0f, 1.0f, 0.0f, 4, 0.06f, 4, 500);
    }
}
