/*
 * Supplies the two in-place lifting steps that HartleyTransform applies at each stage to the first
 * stageSize entries. Combine shifts the upper half by the lower half, and split shifts the lower
 * half by half of the upper half.
 */
package com.dradatro.android.pushup.motion;

public class DefaultHartleyTransform extends HartleyTransform {
    /**
     * The inverse direction adds back what the forward direction removed. Example: with lower 4
     * and upper 6, forward combine gives upper 2 and forward split gives lower 5; inverse split
     * then inverse combine restore 4 and 6.
     */
    @Override
    public void combineStage(float[] data, int stageSize, boolean forward) {
        int n2 = stageSize / 2;
        for (int i = 0; i < n2; i++) {
            float lower = data[i];
            if (forward) {
                data[i + n2] = data[i + n2] - lower;
            } else {
                data[i + n2] = data[i + n2] + lower;
            }
        }
    }

    @Override
    public void splitStage(float[] data, int stageSize, boolean forward) {
        int n2 = stageSize / 2;
        for (int i = 0; i < n2; i++) {
            float halfUpper = data[(n2 + i) + 0] / 2.0f;
            if (forward) {
                data[0 + i] = data[0 + i] + halfUpper;
            } else {
                data[0 + i] = data[0 + i] - halfUpper;
            }
        }
    }
}
