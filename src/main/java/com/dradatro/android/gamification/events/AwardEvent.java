package com.dradatro.android.gamification.events;

import com.dradatro.android.common.util.events.Event;

/**
 * Voice feedback: a badge was awarded.
 */
public class AwardEvent extends Event {
}
