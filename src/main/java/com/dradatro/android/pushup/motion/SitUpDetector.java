package com.dradatro.android.pushup.motion;

public class SitUpDetector extends MotionDetector {

    final float threshold;

    public SitUpDetector() {
        super(MotionManager.ExerciseType.SIT_UP, 0.0f, 0.0f, 1.0f, 4, 0.1f, 4, 500L);
        this.threshold = 0.3f;
    }

    @Override
    public void processAcceleration( float[] values ) {
        // Tilt of the X axis in radians, rounded to the nearest 0.25. For example, x = -9.81 with
        // y and z at zero gives π/2, which rounds to 1.5. All three at zero give NaN, which
        // Math.round turns into 0.
        float angle = (float) (Math.round( 4 * Math.abs(Math.atan(-1 * values[0] / Math.sqrt(values[1] * values[1] + values[2] * values[2]))) ) / 4.0);
        this.addSample(angle);
    }

    /* Unrolls the ring buffer into the work buffer, averages it
     * in segments and then checks for a motion.
     */
    @Override
    protected void update() {
        int begin = bufferSize - writeIndex;
        float[] temp = workBuffer;
        rotateBuffer(inputBuffer, begin, temp, bufferSize);
        averageSegments(temp, false);
        checkForMotion();
    }

    /* Looks for a rising crossing of the threshold in the segment
     * averages and notifies once enough time has passed since the
     * last detected motion.
     */
    @Override
    protected void checkForMotion() {
        lastMotionIndex--;
        if (lastMotionIndex < 0) {
            lastMotionIndex = 0;
        }

        int len = bufferSize / groupSize;
        // The loop stops at len - 2 because each step also reads segment i + 1.
        for (int i = lastMotionIndex + 1; i < len - 1; i++) {
            // increasing curves
            if (segmentAverages[i] < threshold && segmentAverages[i + 1] >= threshold) {
                double minTimeElapsed;
                if (sampleRate > 0) {
                    // For example, groupSize 4 at a sample rate of 50 makes 80 ms per segment, so
                    // seven segments after the last rep give 560 ms.
                    minTimeElapsed = 1000.0 * groupSize * (i - lastMotionIndex) / sampleRate;
                } else {
                    minTimeElapsed = 0.0;
                }
                if (sampleRate == 0 || minTimeElapsed > minRepIntervalMs) {
                    lastMotionIndex = i;
                    notifyMotion(type);
                    return;
                }
            }
        }
    }

}
