package com.dradatro.android.pushup.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

/**
 * Voice feedback: a tap was counted (beep).
 */
public class PushButtonEvent extends Event {
}
