package com.dradatro.android.gamification.events;

import com.dradatro.android.common.util.events.Event;

/**
 * A badge was shared.
 */
public class BadgeSharedEvent extends Event {
}
