/*
 * Turns a stream of sensor samples into repetition events. processAcceleration scales the three
 * axes by standard gravity and blends them with the per-axis weights into one value. addSample
 * writes that value into a 128-slot ring buffer and calls update after every updateInterval
 * writes. update unrolls the ring oldest-first, filters it through the Hartley transform with
 * coefficients below noiseFloor zeroed, averages the result over bufferSize/groupSize circular
 * shifts, collapses it into segment averages, and lets checkForMotion look for a sign change after
 * the last counted one. Each counted motion reaches every registered MotionListener through
 * notifyMotion, which subclasses also call directly.
 */
package com.dradatro.android.pushup.motion;

import android.hardware.SensorManager;

import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.pushup.motion.MotionManager.ExerciseType;

import java.util.ArrayList;
import java.util.List;

public abstract class MotionDetector {
    protected int sampleRate;
    protected float previousSample;
    protected boolean differential;
    protected float integrated;
    /**
     * Next ring slot to write; after a write it also marks the oldest sample, which update rotates
     * to position 0.
     */
    protected int writeIndex;
    /**
     * Segment index of the last counted motion. checkForMotion moves it back one per update, which
     * keeps it on the same samples when updateInterval equals groupSize, as it does in each
     * subclass constructor shown.
     */
    protected int lastMotionIndex;
    protected ExerciseType type;
    protected int bufferSize;
    protected float weightX;
    protected float weightY;
    protected float weightZ;
    protected int updateInterval;
    protected float initialNoiseFloor;
    protected float noiseFloor;
    protected int groupSize;
    protected long minRepIntervalMs;
    protected float[] inputBuffer;
    protected float[] workBuffer;
    protected float[] accumulator;
    protected float[] shiftedBuffer;
    /**
     * One average per groupSize samples, so 32 entries for the 128-slot buffer with groupSize 4.
     */
    protected float[] segmentAverages;
    protected List<MotionListener> listeners;
    protected HartleyTransform transform;

    public MotionDetector(ExerciseType type, float weightX, float weightY, float weightZ, int updateInterval, float initialNoiseFloor, int groupSize, long minRepIntervalMs) {
        this.type = type;
        this.bufferSize = 128;
        this.weightX = weightX;
        this.weightY = weightY;
        this.weightZ = weightZ;
        this.updateInterval = updateInterval;
        this.initialNoiseFloor = initialNoiseFloor;
        this.noiseFloor = initialNoiseFloor;
        this.groupSize = groupSize;
        this.minRepIntervalMs = minRepIntervalMs;
        this.inputBuffer = new float[this.bufferSize];
        this.workBuffer = new float[this.bufferSize];
        this.accumulator = new float[this.bufferSize];
        this.shiftedBuffer = new float[this.bufferSize];
        this.segmentAverages = new float[(this.bufferSize / groupSize)];
        this.listeners = new ArrayList<>();
        this.transform = new DefaultHartleyTransform();
    }

    public ExerciseType getType() {
        return this.type;
    }

    public void setDifferential(boolean differential) {
        this.differential = differential;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * NaN samples are dropped without advancing writeIndex, so they neither enter the buffer nor
     * trigger an update.
     */
    public void addSample(float sample) {
        if (!Float.isNaN(sample)) {
            if (this.differential) {
                // The slot before writeIndex holds the last stored integrated value, so while it
                // still equals integrated the two cancel and the slot receives sample minus
                // previousSample. Example: previous 1.0 and sample 1.5 store 0.5.
                this.integrated = ((sample - this.previousSample) - this.inputBuffer[((this.writeIndex - 1) + this.bufferSize) % this.bufferSize]) + this.integrated;
                this.inputBuffer[this.writeIndex] = this.integrated;
                this.previousSample = sample;
            } else {
                this.inputBuffer[this.writeIndex] = sample;
            }
            this.writeIndex = (this.writeIndex + 1) % this.bufferSize;
            // This is checked after the index wraps, so with updateInterval 4 update runs after
            // every fourth sample, including the one that wraps to slot 0.
            if (this.writeIndex % this.updateInterval == 0) {
                update();
            }
        }
    }

    /**
     * Divides the caller's array in place, so after the call it holds readings in units of g.
     */
    public void processAcceleration(float[] values) {
        values[0] = values[0] / SensorManager.STANDARD_GRAVITY;
        values[1] = values[1] / SensorManager.STANDARD_GRAVITY;
        values[2] = values[2] / SensorManager.STANDARD_GRAVITY;
        double sample = (values[0] * this.weightX) + (values[1] * this.weightY) + (values[2] * this.weightZ);
        float totalWeight = (this.weightX + this.weightY) + this.weightZ;
        // A total weight of zero drops the sample, which is always the case with the all-zero
        // weights PushUpDetector passes.
        if (totalWeight != 0.0f) {
            addSample(((float) sample) / totalWeight);
            AppLog.debug("dradatroFitnessApps", "x ,y ,z: " + values[0] + " " + values[1] + " " + values[2]);
        }
    }

    /**
     * Only inputBuffer needs zeroing, because update fully rewrites the other arrays before
     * reading them.
     */
    public void clearBuffers() {
        this.previousSample = 0.0f;
        this.integrated = 0.0f;
        this.lastMotionIndex = 0;
        this.writeIndex = 0;
        for (int i = 0; i < this.inputBuffer.length; i++) {
            this.inputBuffer[i] = 0.0f;
        }
    }

    /**
     * Writes source into results shifted right by offset modulo size, and offset may be as low as
     * -size. Example: size 8 and offset 3 give results [s5,s6,s7,s0,s1,s2,s3,s4].
     */
    protected void rotateBuffer(float[] source, int offset, float[] results, int size) {
        int offsetWrapped = (offset + size) % size;
        int second = (size - offsetWrapped) % size;
        System.arraycopy(source, 0, results, offsetWrapped, second);
        System.arraycopy(source, second, results, 0, size - second);
    }

    protected void update() {
        AppLog.verbose("dradatroFitnessApps", "MotionDetector::update");
        for (int i = 0; i < this.accumulator.length; i++) {
            this.accumulator[i] = 0.0f;
        }
        // With offset equal to size minus writeIndex, the rotation puts the oldest sample,
        // inputBuffer[writeIndex], at workBuffer[0] when index is 0.
        int offset = this.bufferSize - this.writeIndex;
        int sampleCount = this.bufferSize / this.groupSize;
        int sampleWindow = this.bufferSize / sampleCount;
        // Each pass filters the window shifted by index samples and shifts the result back by
        // -index, so accumulator sums sampleCount filterings aligned to the same samples. For
        // groupSize 4 that is 32 passes, at shifts 0, 4, ..., 124.
        for (int sample = 0; sample < sampleCount; sample++) {
            int index = sample * sampleWindow;
            rotateBuffer(this.inputBuffer, offset + index, this.workBuffer, this.bufferSize);
            filterSpectrum(this.workBuffer);
            rotateBuffer(this.workBuffer, -index, this.shiftedBuffer, this.bufferSize);
            for (int j = 0; j < this.bufferSize; j++) {
                this.accumulator[j] = this.accumulator[j] + this.shiftedBuffer[j];
            }
        }
        for (int i = 0; i < this.bufferSize; i++) {
            this.accumulator[i] = this.accumulator[i] / ((float) sampleCount);
        }
        averageSegments(this.accumulator, false);
        checkForMotion();
    }

    private void filterSpectrum(float[] data) {
        this.transform.transform(data, this.bufferSize);
        suppressNoise(data);
        this.transform.inverseTransform(data, this.bufferSize);
    }

    /**
     * Coefficients with a magnitude under noiseFloor are cut, so a noise floor of 0, as
     * PushUpDetector passes, removes nothing.
     */
    private void suppressNoise(float[] spectrum) {
        for (int i = 0; i < this.bufferSize; i++) {
            if (Math.abs(spectrum[i]) < this.noiseFloor) {
                spectrum[i] = 0.0f;
            }
        }
    }

    /**
     * Requires bufferSize to be a multiple of groupSize, otherwise the last group reads past data.
     * With doDifferential set, each average becomes itself minus the next one, and the last one is
     * set to 0.
     */
    protected void averageSegments(float[] data, boolean doDifferential) {
        int n = 0;
        int i = 0;
        while (i < this.bufferSize) {
            float sum = 0.0f;
            for (int j = 0; j < this.groupSize; j++) {
                sum += data[i + j];
            }
            this.segmentAverages[n] = sum / ((float) this.groupSize);
            // Example: four values summing to 0.035 average 0.00875, which is below 0.01, so
            // checkForMotion sees that segment as exactly 0.
            if (Math.abs(this.segmentAverages[n]) < 0.01f) {
                this.segmentAverages[n] = 0.0f;
            }
            if (doDifferential && n > 0) {
                this.segmentAverages[n - 1] = this.segmentAverages[n - 1] - this.segmentAverages[n];
            }
            n++;
            i += this.groupSize;
        }
        if (doDifferential) {
            this.segmentAverages[n - 1] = 0.0f;
        }
    }

    protected void checkForMotion() {
        // Ages the previous motion by one segment, clamps it at 0, and starts the scan past it, so
        // the segment of the last counted crossing is not scanned again.
        this.lastMotionIndex--;
        this.lastMotionIndex = Math.max(this.lastMotionIndex, 0);
        int startIndex = Math.max(this.lastMotionIndex - 1, 0);
        float prevValue = this.segmentAverages[startIndex];
        int n = (this.bufferSize / this.groupSize);
        int index = this.lastMotionIndex + 1;
        while (index < n - 1) {
            float value = this.segmentAverages[index];
            float nextValue = this.segmentAverages[Math.min(index + 1, this.bufferSize - 1)];
            // a zero crossing of the averaged signal counts as a motion
            if ((prevValue < 0.0f && (value > 0.0f || nextValue > 0.0f)) || (prevValue == 0.0f && value > 0.0f && nextValue < 0.0f)) {
                long delta = 0;
                if (this.sampleRate > 0) {
                    // Example: groupSize 4, 30 segments apart at 50 Hz gives 4*30*1000/50,
                    // so 2400 ms.
                    delta = (long) this.groupSize * (index - this.lastMotionIndex) * 1000L / this.sampleRate;
                }
                // With no sample rate set, delta stays 0 and every crossing counts; otherwise the
                // gap to the last motion must exceed minRepIntervalMs.
                if (this.sampleRate == 0 || delta > this.minRepIntervalMs) {
                    this.lastMotionIndex = index;
                    notifyMotion(this.type);
                    // Returning after the first counted crossing limits each update to one motion,
                    // while a crossing that comes too soon does not stop the scan.
                    return;
                }
            }
            index++;
            prevValue = value;
        }
    }

    public void addListener(MotionListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(MotionListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Listeners run in registration order on the calling thread, and a listener added twice is
     * notified twice. Adding or removing listeners from inside onMotionDetected can make the
     * for-each loop throw ConcurrentModificationException.
     */
    public void notifyMotion(ExerciseType type) {
        AppLog.info("dradatroFitnessApps", "MotionDetector::motionDetected");
        for (MotionListener listener : this.listeners) {
            listener.onMotionDetected(type);
        }
    }
}
