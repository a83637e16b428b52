package com.dradatro.android.pushup.motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dradatro.android.pushup.motion.MotionManager.ExerciseType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Made sensor traces of three repetitions, sent through the sensor manager to the sensors that
 * MotionManager registers for each exercise type. The traces hold 50 samples a second, the rate
 * MotionManager gives the filtering detectors.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionManagerTest {

    private static final float G = 9.80665f;
    private static final int REPS = 3;

    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private int counted;

    @Before
    public void setUp() {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Test
    public void accelerometerExercisesCountEachRepetition() {
        assertEquals(REPS, count(ExerciseType.SIMPLE_SIT_UP, sitUps()));
        assertEquals(REPS, count(ExerciseType.SIT_UP, sitUps()));
        assertEquals(REPS, count(ExerciseType.SIMPLE_PULL_UP, swings(1, -1)));
        assertEquals(REPS, count(ExerciseType.SIMPLE_SQUAT, swings(0, 1)));
        assertEquals(REPS, count(ExerciseType.PULL_UP, dips(1)));
        assertEquals(REPS, count(ExerciseType.SQUAT, dips(0)));
    }

    /** These detectors time their phases by the clock, so the samples come every 10 ms. */
    @Test
    public void timedPullUpsAndSquatsCountEachRepetition() {
        assertEquals(REPS, countTimed(ExerciseType.BETTER_PULL_UP, true));
        assertEquals(REPS, countTimed(ExerciseType.BETTER_SQUAT, true));
    }

    @Test
    public void pushUpsCountEachApproachOfTheProximitySensor() {
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        ((ShadowSensor) shadowOf(proximity)).setMaximumRange(5f);
        MotionManager manager = start(ExerciseType.PUSH_UP);
        for (int i = 0; i < REPS; i++) {
            send(proximity, 5f);
            send(proximity, 0f);
        }
        assertEquals(REPS, counted);
        manager.stopDetection(ExerciseType.PUSH_UP);

        // Without a proximity sensor nothing is counted.
        sensors.removeSensor(proximity);
        manager = start(ExerciseType.PUSH_UP);
        send(proximity, 0f);
        assertEquals(0, counted);
    }

    @Test
    public void sitUpsCountFromTheOrientationSensor() {
        Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
        for (ExerciseType type : new ExerciseType[] {ExerciseType.EVEN_BETTER_SIT_UP}) {
            MotionManager manager = start(type);
            assertTrue(sensors.hasListener(manager, orientation));
            assertFalse(sensors.hasListener(manager, accelerometer));
            for (float roll : sitUpRolls()) {
                send(orientation, 0f, 0f, roll);
                sleep(12);
            }
            assertEquals(type.toString(), REPS, counted);
            manager.stopDetection(type);
            assertFalse(sensors.hasListener(manager, orientation));
        }
    }

    /** Without an orientation sensor, the orientation comes from accelerometer and magnetometer. */
    @Test
    public void sitUpsCountFromAccelerometerAndMagnetometerWithoutOrientationSensor() {
        for (ExerciseType type : new ExerciseType[] {ExerciseType.EVEN_BETTER_SIT_UP}) {
            MotionManager manager = start(type);
            assertTrue(sensors.hasListener(manager, accelerometer));
            assertTrue(sensors.hasListener(manager, magnetometer));
            for (float roll : sitUpRolls()) {
                double tilt = Math.toRadians(roll);
                send(accelerometer, (float) (G * Math.sin(tilt)), 0f, (float) (G * Math.cos(tilt)));
                send(magnetometer, 0f, 30f, -20f);
                sleep(12);
            }
            assertEquals(type.toString(), REPS, counted);
            manager.stopDetection(type);
            assertFalse(sensors.hasListener(manager, accelerometer));
            assertFalse(sensors.hasListener(manager, magnetometer));
        }
    }

    /** A pull counts only after the drop before it lasted more than 225 ms. */
    @Test
    public void betterPullUpNeedsTheDropBeforeThePull() {
        assertEquals(0, countTimed(ExerciseType.BETTER_PULL_UP, false));
    }

    private int count(ExerciseType type, float[][] trace) {
        MotionManager manager = start(type);
        assertTrue(sensors.hasListener(manager, accelerometer));
        // The filtering detectors count the step from no sample to the first one; the app's
        // preparation countdown locks the counter over it, so the first two seconds are left out.
        for (int i = 0; i < trace.length; i++) {
            if (i == 100) {
                counted = 0;
            }
            send(accelerometer, trace[i]);
        }
        manager.stopDetection(type);
        assertFalse(sensors.hasListener(manager, accelerometer));
        return counted;
    }

    /** Each repetition: a drop to 0.8 g for 500 ms, then a pull of 1.4 g for 500 ms (room for stalls). */
    private int countTimed(ExerciseType type, boolean withDrop) {
        MotionManager manager = start(type);
        for (int i = 0; i < REPS; i++) {
            if (withDrop) {
                sendFor(500, accelerometer, 0f, G - 2f, 0f);
            }
            sendFor(500, accelerometer, 0f, G + 3.5f, 0f);
        }
        manager.stopDetection(type);
        return counted;
    }

    private void sendFor(long millis, Sensor sensor, float... values) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            send(sensor, values);
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private MotionManager start(ExerciseType type) {
        MotionManager manager = new MotionManager(RuntimeEnvironment.getApplication());
        manager.startDetection(type);
        counted = 0;
        manager.addListener(new MotionListener() {
            @Override
            public void onMotionDetected(ExerciseType exerciseType) {
                counted++;
            }
        });
        return manager;
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone()).build());
    }

    /** Two seconds at rest, a repetition every two seconds, two seconds at rest. */
    private static float[][] trace(Rep rep) {
        float[][] trace = new float[100 + REPS * 100 + 100][];
        for (int i = 0; i < trace.length; i++) {
            int k = i - 100;
            trace[i] = rep.at(k >= 0 && k < REPS * 100 ? k % 100 : -1);
        }
        return trace;
    }

    interface Rep {
        /** The sample at step 0..99 of a repetition, or at rest for -1. */
        float[] at(int step);
    }

    /** Lying back with the phone on the chest, sitting up by 80 degrees and back. */
    private static float[][] sitUps() {
        return trace(step -> {
            double tilt = step < 0 ? 0 : Math.toRadians(80) * Math.sin(Math.PI * step / 100);
            return new float[] {(float) (-G * Math.sin(tilt)), 0f, (float) (G * Math.cos(tilt))};
        });
    }

    /** One axis swinging 5 m/s² around gravity, first in the given direction. */
    private static float[][] swings(int axis, int direction) {
        return trace(step -> {
            float[] values = new float[3];
            values[axis] = G + (step < 0 ? 0f : (float) (direction * 5 * Math.sin(2 * Math.PI * step / 100)));
            return values;
        });
    }

    /** One axis dropping by 5 m/s² for 0.4 s. */
    private static float[][] dips(int axis) {
        return trace(step -> {
            float[] values = new float[3];
            values[axis] = step >= 0 && step < 20 ? G - 5f : G;
            return values;
        });
    }

    /**
     * The phone's roll, lying back at 0 and sitting up to 70 degrees, in steps of 5 degrees; 28
     * samples 12 ms apart keep the repetitions over the 300 ms EvenBetterSitUpDetector waits.
     */
    private static float[] sitUpRolls() {
        float[] rolls = new float[1 + REPS * 28];
        for (int i = 1; i < rolls.length; i++) {
            int step = (i - 1) % 28;
            rolls[i] = 5f * (step < 14 ? step + 1 : 27 - step);
        }
        return rolls;
    }
}
