package com.dradatro.android.pushup.motion;

public class SimpleSitUpDetector extends ThresholdMotionDetector {

    public SimpleSitUpDetector() {
        super(MotionManager.ExerciseType.SIMPLE_SIT_UP);
    }

    @Override
    protected float getHighThreshold() {
        // 4 × 2.25 = 9 for the peak, and 4 × 1.5 = 6 for the trough, on the Z axis.
        return 4f * 2.25f;
    }

    @Override
    protected float getLowThreshold() {
        return 4f * 1.5f;
    }

    @Override
    protected ThresholdMotionDetector.Axis getAxis() {
        return ThresholdMotionDetector.Axis.Z;
    }

}
