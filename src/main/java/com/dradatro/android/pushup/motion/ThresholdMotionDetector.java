/*
 * Counts repetitions from one accelerometer axis with two-threshold hysteresis. A trough arms the
 * detector, and the next peak reports one motion and disarms it. Subclasses choose the axis and
 * thresholds, and can swap the roles of peak and trough. Only the absolute axis value is compared,
 * so the sign of the reading does not matter.
 */
package com.dradatro.android.pushup.motion;

public abstract class ThresholdMotionDetector extends MotionDetector {

    /**
     * Starts false, so a peak seen before any trough is not counted.
     */
    private boolean armed;

    public enum Axis {
        X, Y, Z
    }

    public ThresholdMotionDetector(MotionManager.ExerciseType type) {
        super(type, 0.0f, 0.0f, 1.0f, 4, 0.1f, 4, 500L);
    }

    @Override
    public void processAcceleration(float[] values) {
        float axisValue;
        switch (getAxis()) {
            case X:
                axisValue = values[0];
                break;
            case Y:
                axisValue = values[1];
                break;
            case Z:
            default:
                axisValue = values[2];
                break;
        }

        float absAxisValue = Math.abs(axisValue);

        // Peak is tested before trough. A sample therefore cannot arm and count in the same call,
        // and an arming sample only leads to a count on a later peak.
        if (armed && isPeakReached(absAxisValue)) {
            notifyMotion(getType());
            armed = false;
        }

        if (isTroughReached(absAxisValue)) {
            armed = true;
        }
    }

    private boolean isPeakReached(float axisValue) {
        // When inverted, the peak test uses the low threshold and the trough test uses the high
        // one. With 12.80665/6.80665, arming needs a value above 12.80665 and counting needs one
        // below 6.80665.
        if (isInverted() ? axisValue < getLowThreshold() : axisValue > getHighThreshold()) {
            return true;
        }
        return false;
    }

    private boolean isTroughReached(float axisValue) {
        if (isInverted() ? axisValue > getHighThreshold() : axisValue < getLowThreshold()) {
            return true;
        }
        return false;
    }

    protected boolean isInverted() {
        return false;
    }

    protected abstract float getHighThreshold();

    protected abstract float getLowThreshold();

    protected abstract Axis getAxis();

}
