/*
 * Callback that notifyMotion invokes once per detected repetition, passing the exercise type.
 */
package com.dradatro.android.pushup.motion;

import com.dradatro.android.pushup.motion.MotionManager.ExerciseType;

public interface MotionListener {
    void onMotionDetected(ExerciseType exerciseType);
}
