package com.dradatro.android.pushup.motion;

import static org.junit.Assert.assertEquals;

import com.dradatro.android.pushup.motion.MotionManager.ExerciseType;

import org.junit.Test;

/** The rules the counting rests on, fed straight into the detectors at 50 Hz. */
public class MotionDetectorRulesTest {

    private static final float G = 9.80665f;

    private int counted;

    /**
     * Two dips 0.3 s apart are one repetition: reps closer than 500 ms are not counted; dips
     * 0.8 s apart are two.
     */
    @Test
    public void filteredDetectorCountsNoRepetitionWithinTheMinimumInterval() {
        SquatDetector detector = new SquatDetector();
        detector.setDifferential(true);
        detector.setSampleRate(50);
        feedX(detector, G, 100);
        listen(detector);
        for (int i = 0; i < 3; i++) {
            feedX(detector, G - 5f, 5);
            feedX(detector, G, 10);
            feedX(detector, G - 5f, 5);
            feedX(detector, G, 80);
        }
        assertEquals(3, counted);
        for (int i = 0; i < 3; i++) {
            feedX(detector, G - 5f, 5);
            feedX(detector, G, 35);
            feedX(detector, G - 5f, 5);
            feedX(detector, G, 55);
        }
        assertEquals(9, counted);
    }

    /** A peak counts only after a trough armed it, so starting at a peak counts nothing. */
    @Test
    public void thresholdDetectorCountsAPeakOnlyAfterATrough() {
        SimplePullUpDetector detector = new SimplePullUpDetector();
        listen(detector);
        detector.processAcceleration(new float[] {0f, 14f, 0f});
        assertEquals(0, counted);
        detector.processAcceleration(new float[] {0f, 5f, 0f});
        detector.processAcceleration(new float[] {0f, 14f, 0f});
        detector.processAcceleration(new float[] {0f, 14f, 0f});
        assertEquals(1, counted);
    }

    @Test
    public void orientationSitUpDetectorSkipsTiltedSamplesJumpsAndQuickRepetitions() {
        EvenBetterSitUpDetector detector = new EvenBetterSitUpDetector();
        listen(detector);
        // pitch between 20 and 160: the phone is not lying across the chest
        swing(detector, 90f, 5f);
        assertEquals(0, counted);
        // a swing in steps over 30 degrees only moves the reference angle
        swing(detector, 0f, 35f);
        assertEquals(0, counted);
        // a second swing within 300 ms of the first count is not counted
        swing(detector, 0f, 5f);
        swing(detector, 0f, 5f);
        assertEquals(1, counted);
    }

    /** The roll from 0 up to 70 degrees and back, in the given steps. */
    private static void swing(EvenBetterSitUpDetector detector, float pitch, float step) {
        for (float roll = 0f; roll < 70f; roll += step) {
            detector.processOrientation(new float[] {0f, pitch, roll});
        }
        for (float roll = 70f; roll > 0f; roll -= step) {
            detector.processOrientation(new float[] {0f, pitch, roll});
        }
    }

    private static void feedX(MotionDetector detector, float x, int samples) {
        for (int i = 0; i < samples; i++) {
            detector.processAcceleration(new float[] {x, 0f, 0f});
        }
    }

    private void listen(MotionDetector detector) {
        detector.addListener(new MotionListener() {
            @Override
            public void onMotionDetected(ExerciseType exerciseType) {
                counted++;
            }
        });
    }
}
