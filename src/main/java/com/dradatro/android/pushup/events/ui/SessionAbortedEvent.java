package com.dradatro.android.pushup.events.ui;

import com.dradatro.android.common.util.events.Event;

/**
 * A training session was aborted.
 */
public class SessionAbortedEvent extends Event {
}
