/*
 * Counts a squat from the X axis with inverted thresholds. Absolute acceleration must first exceed
 * 12.80665 to arm, then fall below 6.80665 to count one repetition.
 */
package com.dradatro.android.pushup.motion;

public class SimpleSquatDetector extends ThresholdMotionDetector {

    public SimpleSquatDetector() {
        super(MotionManager.ExerciseType.SIMPLE_SQUAT);
    }

    @Override
    protected float getHighThreshold() {
        return 12.80665f;
    }

    @Override
    protected float getLowThreshold() {
        return 6.80665f;
    }

    @Override
    protected ThresholdMotionDetector.Axis getAxis() {
        return ThresholdMotionDetector.Axis.X;
    }

    @Override
    protected boolean isInverted() {
        return true;
    }

}
