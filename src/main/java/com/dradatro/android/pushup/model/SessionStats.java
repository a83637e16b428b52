/*
 * Groups distance, duration, speed, pace, calories, heart rate and a beep flag for a session; the
 * private fields are readable only through toString.
 */
package com.dradatro.android.pushup.model;

public class SessionStats {

    private int distance;
    private int duration;
    private float speed;
    private float pace;
    private int calories;
    private int heartRate;
    private boolean sayBeep;

    @Override
    public String toString() {
        return "distance: " + distance + ", duration: " +duration + ", speed: " + speed + ", pace: " + pace + ", cal: " + calories + ", hr: " + heartRate + ", sayBeep: " + sayBeep;
    }
	
	
}
