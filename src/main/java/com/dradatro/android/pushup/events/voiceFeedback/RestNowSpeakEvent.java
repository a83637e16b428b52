package com.dradatro.android.pushup.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

/**
 * Voice feedback: "rest now".
 */
public class RestNowSpeakEvent extends Event {
}
