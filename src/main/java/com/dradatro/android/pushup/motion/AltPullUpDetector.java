/*
 * Counts pull-ups from raw acceleration with a timed state machine instead of the inherited
 * spectral path. Each sample becomes net acceleration, meaning the magnitude minus standard
 * gravity. phaseTime measures how long a below-gravity dip lasts, phaseCount measures how long the
 * following push lasts, and listeners are notified when the push is long enough while armed. All
 * state is static, so every instance shares one state, and each constructor call resets it through
 * reset().
 */
package com.dradatro.android.pushup.motion;

import android.hardware.SensorManager;

import com.dradatro.android.pushup.motion.MotionManager.ExerciseType;

public class AltPullUpDetector extends MotionDetector {
    private static boolean armed;
    private static long lastSampleTime;
    private static int phaseCount;
    private static long phaseTime;

    public AltPullUpDetector() {
        this(ExerciseType.BETTER_PULL_UP);
    }

    public AltPullUpDetector(ExerciseType type) {
        super(type, 0.0f, 0.0f, 1.0f, 4, 0.1f, 4, 500);
        reset();
    }

    public static void reset() {
        armed = true;
        phaseTime = 0;
        lastSampleTime = 0;
    }

    @Override
    public void processAcceleration(float[] values) {
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastSampleTime;
        // Gaps over 120 ms count as zero time, including the first sample after reset while
        // lastSampleTime is 0, so pauses never stretch a phase.
        if (deltaTime > 120) {
            deltaTime = 0;
        }
        lastSampleTime = currentTime;
        // total acceleration magnitude without gravity
        double xyAcceleration = Math.sqrt((double) ((values[0] * values[0]) + (values[1] * values[1])));
        double netAcceleration = Math.sqrt((xyAcceleration * xyAcceleration) + (values[2] * values[2])) - SensorManager.STANDARD_GRAVITY;
        if (phaseTime != 0) {
            if (netAcceleration >= -0.2d) {
                if (phaseTime > 0) {
                    phaseTime -= deltaTime;
                }
            } else {
                phaseTime += deltaTime;
                phaseCount = 0;
            }
        } else if (netAcceleration < -0.6d) {
            phaseCount = 0;
            phaseTime = deltaTime;
        }
        // At or below gravity after a push, both counters drain at twice the elapsed time and the
        // detector re-arms.
        if (netAcceleration <= 0.0d) {
            if (phaseCount > 0) {
                phaseTime -= 2 * deltaTime;
                phaseCount = (int) (((long) phaseCount) - (2 * deltaTime));
                armed = true;
            }
        } else if (phaseTime <= 225) {
            phaseTime = 0;
            phaseCount = 0;
            armed = true;
        } else {
            phaseTime += deltaTime;
            phaseCount = (int) (((long) phaseCount) + deltaTime);
            if (netAcceleration > 3.0d) {
                phaseCount = (int) (((long) phaseCount) + deltaTime);
            }
            if (armed && phaseCount > 450) {
                armed = false;
                phaseTime = 0;
                notifyMotion(getType());
            }
        }
    }
}
