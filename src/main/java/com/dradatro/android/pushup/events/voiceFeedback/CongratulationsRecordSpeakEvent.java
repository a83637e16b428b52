package com.dradatro.android.pushup.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

/**
 * Voice feedback: congratulations on a new record.
 */
public class CongratulationsRecordSpeakEvent extends Event {
}
