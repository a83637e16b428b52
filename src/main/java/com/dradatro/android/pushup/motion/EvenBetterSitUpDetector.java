/*
 * Counts sit-ups from orientation angles fed to processOrientation, a method this class adds
 * beside the inherited acceleration path. Each accepted sample moves lastAngle and adds its change
 * to either descentAngle or ascentAngle. A rep fires when a rise of at least 18 degrees follows a
 * descent of at least 18 degrees, or on the very first swing, and at least 300 ms have passed
 * since the last rep. repPending stops the same rise from counting twice. State is held per
 * instance.
 */
package com.dradatro.android.pushup.motion;

import com.dradatro.android.pushup.motion.MotionManager.ExerciseType;

public class EvenBetterSitUpDetector extends MotionDetector {
    private double ascentAngle;
    private boolean descending;
    private double descentAngle;
    private boolean fullDescent;
    private boolean firstSwing;
    private double lastAngle;
    private long lastRepTime;
    private boolean repPending;

    public EvenBetterSitUpDetector(ExerciseType type) {
        super(type, 0.0f, 0.0f, 1.0f, 4, 0.1f, 4, 500);
        this.descending = false;
        this.repPending = false;
        this.descentAngle = 0.0d;
        this.ascentAngle = 0.0d;
        this.lastAngle = 0.0d;
        this.lastRepTime = 0;
        this.firstSwing = true;
        this.fullDescent = false;
    }

    public EvenBetterSitUpDetector() {
        this(ExerciseType.EVEN_BETTER_SIT_UP);
    }

    public void processOrientation(float[] values) {
        double degrees = (double) values[1];
        double angle = (double) values[2];
        // Only samples with |values[1]| of at least 160 or at most 20 are used. Above 160 the
        // angle is shifted by 90, below 20 it is mirrored as 270 minus itself, and exactly 160 or
        // 20 keep the raw value.
        if (!(Math.abs(degrees) < 160.0d && Math.abs(degrees) > 20.0d)) {
            if (Math.abs(degrees) > 160.0d) {
                angle += 90.0d;
            } else if (Math.abs(degrees) < 20.0d) {
                angle = 270.0d - angle;
            }
            double deltaAngle = angle - this.lastAngle;
            // Changes of 2 degrees or less leave lastAngle untouched, so a slow drift builds up
            // until it passes 2.
            if (Math.abs(deltaAngle) > 2.0d) {
                // jumps larger than 30 degrees only move the reference angle
                if (deltaAngle > 30.0d || deltaAngle < -30.0d) {
                    this.lastAngle = angle;
                    return;
                }
                // descending still holds the previous step's direction here, so a rep is only
                // checked while the motion was rising. Example: from a fresh reference, six rises
                // of 3 degrees bring ascentAngle to 18, and the seventh sample counts the first
                // rep.
                if (!(this.descending || this.repPending)) {
                    if (Math.abs(this.ascentAngle) >= 18.0d && (this.firstSwing || Math.abs(this.descentAngle) >= 18.0d)) {
                        this.firstSwing = false;
                        if (this.lastRepTime == 0 || System.currentTimeMillis() - this.lastRepTime >= 300) {
                            this.lastRepTime = System.currentTimeMillis();
                            notifyMotion(getType());
                            this.repPending = true;
                            this.fullDescent = false;
                        }
                    }
                }
                // A turn restarts the sum for the new direction. On a downward turn, descentAngle
                // is only cleared while fullDescent is false, and every counted rep sets
                // fullDescent false.
                if (deltaAngle > 0.0d && this.descending) {
                    this.repPending = false;
                    this.ascentAngle = 0.0d;
                } else if (deltaAngle < 0.0d && !this.descending && !this.fullDescent) {
                    this.repPending = false;
                    this.descentAngle = 0.0d;
                }
                this.descending = deltaAngle < 0.0d;
                if (this.descending) {
                    this.descentAngle += deltaAngle;
                    if (Math.abs(this.descentAngle) > 18.0d) {
                        this.fullDescent = true;
                    }
                } else {
                    this.ascentAngle += deltaAngle;
                }
                this.lastAngle = angle;
            }
        }
    }
}
