package com.dradatro.android.common.util.events;

/**
 * Base of everything fired through {@link EventManager}.
 */
public class Event {

    private final int priority;

    public Event() {
        this(0);
    }

    public Event(int priority) {
        this.priority = priority;
    }
}
