/*
 * Plain public-field holder for a session's push-up count, time and set count.
 */
package com.dradatro.android.pushup.model;

public class SessionSummary {
    public int pushupCount;
    public long time;
    public int setCount;
}
