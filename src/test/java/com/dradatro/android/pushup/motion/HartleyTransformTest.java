/*
 * Checks that DefaultHartleyTransform's inverseTransform undoes transform: random signals of
 * several sizes are transformed in place and back, then compared with the input to within 1e-5.
 */
package com.dradatro.android.pushup.motion;

import static org.junit.Assert.assertArrayEquals;

import java.util.Random;

import org.junit.Test;

public class HartleyTransformTest {

    /** The detectors filter in the transformed domain, so the inverse must give the signal back. */
    @Test
    public void inverseTransformUndoesTransform() {
        // The fixed seed gives the same signals on every run.
        Random random = new Random(7);
        for (int size : new int[] {2, 4, 8, 128}) {
            float[] signal = new float[size];
            for (int i = 0; i < size; i++) {
                signal[i] = random.nextFloat() * 2f - 1f;
            }
            // The transform works in place, so the copy is changed and the original is kept for
            // comparison.
            float[] data = signal.clone();
            HartleyTransform transform = new DefaultHartleyTransform();
            transform.transform(data, size);
            transform.inverseTransform(data, size);
            assertArrayEquals("size " + size, signal, data, 1e-5f);
        }
    }
}
