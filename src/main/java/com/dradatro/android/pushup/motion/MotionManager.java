/*
 * Connects Android sensors to a rep-counting MotionDetector. startDetection registers the sensors
 * that an exercise type needs and creates the matching detector. onSensorChanged sends each
 * reading to that detector, and stopDetection unregisters those sensors again. For sit-up types on
 * devices without an orientation sensor, it combines accelerometer and magnetometer readings into
 * pitch and roll instead. addListener and removeListener act on the current detector, so they need
 * startDetection to have run first.
 */
package com.dradatro.android.pushup.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class MotionManager implements SensorEventListener {
    private MotionDetector detector;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor proximitySensor;
    private Sensor orientationSensor;
    private Sensor magnetometer;

    private boolean generating;
    private boolean paused;

    /**
     * Fixed at construction. It chooses between the orientation sensor and
     * accelerometer-plus-magnetometer fusion for the BETTER_SIT_UP and EVEN_BETTER_SIT_UP types.
     */
    private boolean orientationSensorMissing;

    /**
     * The latest raw readings, kept only while fusing. Fusion waits until both are non-null.
     */
    float[] accelerometerValues;
    float[] magneticValues;

    /**
     * True only while fusion is active. It tells onSensorChanged to cache accelerometer data
     * rather than pass it to the detector.
     */
    private boolean useOrientation;
    float[] rotationMatrix = new float[9];
    float[] inclinationMatrix = new float[9];
    float orientationAngles[] = new float[3];


    public MotionManager(Context context) {
        super();

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        orientationSensorMissing = orientationSensor == null;
    }

    public void startDetection(ExerciseType type) {
        Log.w("workoutTrackerApps", "PushUpModule::beginGeneratingMotionDetectionNotifications " + type);

        // Reset first, so an earlier fused session does not leave accelerometer events cached
        // instead of processed.
        useOrientation = false;

        // The first switch picks sensors and the second picks the detector. Every current
        // ExerciseType appears in both switches.
        switch (type) {
            case SIMPLE_SIT_UP:
            case SIMPLE_PULL_UP:
            case SIMPLE_SQUAT:
            case SIT_UP:
            case PULL_UP:
            case SQUAT:
            case BETTER_SQUAT:
            case BETTER_PULL_UP:
                registerSensor(accelerometer);
                break;
            case PUSH_UP:
                registerSensor(proximitySensor);
                break;
            case EVEN_BETTER_SIT_UP:
            case BETTER_SIT_UP:
                if (orientationSensorMissing) {
                    useOrientation = true;
                    registerSensor(accelerometer);
                    registerSensor(magnetometer);
                } else {
                    registerSensor(orientationSensor);
                }
                break;
        }

        switch (type) {
            case SIMPLE_SIT_UP:
                detector = new SimpleSitUpDetector();
                break;
            case SIMPLE_PULL_UP:
                detector = new SimplePullUpDetector();
                break;
            case SIMPLE_SQUAT:
                detector = new SimpleSquatDetector();
                break;
            case SIT_UP:
                detector = new SitUpDetector();
                detector.setDifferential(false);
                detector.setSampleRate(50);
                break;
            case PULL_UP:
                detector = new PullUpDetector();
                detector.setDifferential(true);
                detector.setSampleRate(50);
                break;
            case SQUAT:
                detector = new SquatDetector();
                detector.setDifferential(true);
                detector.setSampleRate(50);
                break;
            case PUSH_UP:
                // Passes 0 as the range when the device has no proximity sensor.
                float maximumRange = proximitySensor != null ? proximitySensor.getMaximumRange() : 0;
                detector = new PushUpDetector(maximumRange);
                break;
            case EVEN_BETTER_SIT_UP:
                detector = new EvenBetterSitUpDetector();
                break;
            case BETTER_SIT_UP:
                detector = new BetterSitUpDetector();
                break;
            case BETTER_PULL_UP:
                detector = new BetterPullUpDetector();
                break;
            case BETTER_SQUAT:
                // BETTER_SQUAT is served by AltPullUpDetector.
                detector = new AltPullUpDetector();
                break;
            default:
                Log.e("workoutTrackerApps", "unsupported motion detector type: " + type);
                return;
        }

        // Set only after a detector was assigned. The default branch returns before reaching it.
        generating = true;
    }

    /**
     * Which sensors are unregistered depends on the current detector's own type. The type argument
     * is used only in the log lines.
     */
    public void stopDetection(ExerciseType type) {
        Log.w("workoutTrackerApps", "PushUpModule::endGeneratingMotionDetectionNotifications " + type);
        if (detector != null) {
            switch (detector.getType()) {
                case SIMPLE_SIT_UP:
                case SIMPLE_PULL_UP:
                case SIMPLE_SQUAT:
                case SIT_UP:
                case PULL_UP:
                case SQUAT:
                case BETTER_SQUAT:
                case BETTER_PULL_UP:
                    unregisterSensor(accelerometer);
                    break;
                case PUSH_UP:
                    unregisterSensor(proximitySensor);
                    break;
                case BETTER_SIT_UP:
                case EVEN_BETTER_SIT_UP:
                    if (orientationSensorMissing) {
                        useOrientation = false;
                        unregisterSensor(accelerometer);
                        unregisterSensor(magnetometer);
                    } else {
                        unregisterSensor(orientationSensor);
                    }
                    // the orientation based types end here without clearing the generating flag
                    Log.e("workoutTrackerApps", "unsupported motion detector type: " + type);
                    return;
                default:
                    Log.e("workoutTrackerApps", "unsupported motion detector type: " + type);
                    return;
            }
            generating = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (detector == null || event == null) {
            return;
        }

        // While paused, incoming samples are dropped and the detector's buffers are cleared, so
        // counting restarts cleanly on resume.
        if (paused) {
            detector.clearBuffers();
            return;
        }

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                if (!useOrientation) {
                    detector.processAcceleration(event.values);
                } else {
                    // A copy is kept so that the stored reading stays as it was after the event
                    // object is handed back.
                    accelerometerValues = event.values.clone();
                }
                break;
            case Sensor.TYPE_PROXIMITY:
                ((PushUpDetector) detector).onSample(event.values[0]);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues = event.values.clone();
                break;
            case Sensor.TYPE_ORIENTATION:
                // Readings from the orientation sensor go only to an EvenBetterSitUpDetector. Any
                // other detector ignores them.
                if (detector instanceof EvenBetterSitUpDetector) {
                    ((EvenBetterSitUpDetector) detector).processOrientation(event.values);
                }
                break;
        }

        // This runs after every event once both cached readings exist, so each new accelerometer
        // or magnetometer sample produces a fresh orientation.
        if (useOrientation && accelerometerValues != null && magneticValues != null) {
            if (detector instanceof EvenBetterSitUpDetector) {
                SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, magneticValues);
                SensorManager.getOrientation(rotationMatrix, orientationAngles);
                // Pitch and roll are turned into whole degrees (0.5236 rad becomes 30) and roll is
                // negated. Azimuth at index 0 stays in radians and is not converted.
                orientationAngles[1] = Math.round(Math.toDegrees(orientationAngles[1]));
                orientationAngles[2] = Math.round(Math.toDegrees(orientationAngles[2]));
                orientationAngles[2] *= -1f;
                ((EvenBetterSitUpDetector) detector).processOrientation(orientationAngles);
            }
        }
    }

    private void registerSensor(Sensor sensor) {
        // Uses the fastest delivery rate the platform offers for each sensor.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void unregisterSensor(Sensor sensor) {
        sensorManager.unregisterListener(this, sensor);
    }

    /**
     * Listeners attach to the current detector object. A later startDetection creates a new
     * detector without them, so they must be added again.
     */
    public void addListener(MotionListener listener) {
        detector.addListener(listener);
    }

    public void removeListener(MotionListener listener) {
        detector.removeListener(listener);
    }

    public enum ExerciseType {
        SIT_UP,
        BETTER_SIT_UP,
        EVEN_BETTER_SIT_UP,
        PUSH_UP,
        PULL_UP,
        SQUAT,
        SIMPLE_SIT_UP,
        SIMPLE_PULL_UP,
        SIMPLE_SQUAT,
        BETTER_PULL_UP,
        BETTER_SQUAT;
    }

}
