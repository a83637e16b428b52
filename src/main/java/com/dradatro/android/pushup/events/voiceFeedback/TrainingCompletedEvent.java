package com.dradatro.android.pushup.events.voiceFeedback;

import com.dradatro.android.common.util.events.Event;

/**
 * Voice feedback: the training is completed.
 */
public class TrainingCompletedEvent extends Event {
}
