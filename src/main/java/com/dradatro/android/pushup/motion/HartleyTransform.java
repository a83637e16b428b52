/*
 * Runs a multi-stage in-place transform whose per-stage arithmetic is supplied by subclasses.
 * transform halves the stage size from size down to 2, each time reordering the prefix and then
 * combining and splitting it. inverseTransform walks the stages back up from 2 with forward set to
 * false and unreorder last, so each step is undone in reverse order, up to float rounding. For the
 * two loops to visit the same stages, size must be a power of two no larger than data.length, as
 * the 128 used by MotionDetector is.
 */
package com.dradatro.android.pushup.motion;

public abstract class HartleyTransform {
    public abstract void combineStage(float[] data, int stageSize, boolean forward);

    public abstract void splitStage(float[] data, int stageSize, boolean forward);

    public void transform(float[] data, int size) {
        for (int stageSize = size; stageSize > 1; stageSize /= 2) {
            reorder(data, stageSize);
            combineStage(data, stageSize, true);
            splitStage(data, stageSize, true);
        }
    }

    public void inverseTransform(float[] data, int size) {
        for (int stageSize = 2; stageSize <= size; stageSize *= 2) {
            splitStage(data, stageSize, false);
            combineStage(data, stageSize, false);
            unreorder(data, stageSize);
        }
    }

    /**
     * Moves the even-indexed entries of the first size slots to the front half and the odd-indexed
     * entries to the back half, keeping their order, through shrinking passes of adjacent swaps.
     * Example: size 8 turns 0..7 into 0,2,4,6,1,3,5,7.
     */
    public void reorder(float[] data, int size) {
        int j = size - 1;
        int i = 1;
        while (i < j) {
            for (int k = i; k < j; k += 2) {
                float buff = data[k];
                data[k] = data[k + 1];
                data[k + 1] = buff;
            }
            i++;
            j--;
        }
    }

    /**
     * Undoes reorder: its swap passes run again in reverse order, e.g. [a,c,b,d] becomes [a,b,c,d].
     */
    public void unreorder(float[] data, int size) {
        for (int i = size / 2 - 1; i >= 1; i--) {
            for (int k = i; k < size - i; k += 2) {
                float buff = data[k];
                data[k] = data[k + 1];
                data[k + 1] = buff;
            }
        }
    }
}
