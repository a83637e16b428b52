/*
 * Counts a pull-up each time the absolute Y-axis acceleration drops below 6.80665 and then rises
 * above 12.80665, using ThresholdMotionDetector's hysteresis.
 */
package com.dradatro.android.pushup.motion;

public class SimplePullUpDetector extends ThresholdMotionDetector {

    public SimplePullUpDetector() {
        super(MotionManager.ExerciseType.SIMPLE_PULL_UP);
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
        return ThresholdMotionDetector.Axis.Y;
    }

}
