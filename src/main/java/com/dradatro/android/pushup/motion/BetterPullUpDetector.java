/*
 * Detects pull-ups by timing a below-gravity dip and the push that follows it, using net
 * acceleration magnitude rather than the inherited spectral buffers. All counters and the armed
 * flag are static, so every instance shares one state. Each constructor call restarts that state
 * through reset(). Listeners hear one motion per push that outlasts the threshold while armed.
 */
package com.dradatro.android.pushup.motion;

import android.hardware.SensorManager;

import com.dradatro.android.pushup.motion.MotionManager.ExerciseType;

public class BetterPullUpDetector extends MotionDetector {
    private static boolean armed;
    private static long lastSampleTime;
    private static int phaseCount;
    private static long phaseTime;

    public BetterPullUpDetector() {
        this(ExerciseType.BETTER_PULL_UP);
    }

    public BetterPullUpDetector(ExerciseType type) {
        // The base-class settings only size its buffers, because this override never passes
        // samples to addSample.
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
        // A gap longer than 120 ms, including the first call after reset, adds no time, so stalls
        // do not count toward a phase.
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
        // Falling back to gravity or below after a push subtracts twice the elapsed time and
        // re-arms, so a new rep can fire once a long enough push builds up again.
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
