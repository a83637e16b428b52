package com.dradatro.android.common.util.events.filter;

import com.dradatro.android.common.util.events.Event;

/**
 * Decides whether a subscriber gets an event.
 */
public interface EventFilter<T extends Event> {

    boolean isRelevantEvent(T event);
}
