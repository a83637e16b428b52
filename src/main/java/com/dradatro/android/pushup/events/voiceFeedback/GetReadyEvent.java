package com.dradatro.android.pushup.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

/**
 * Voice feedback: "get ready".
 */
public class GetReadyEvent extends Event {
}
