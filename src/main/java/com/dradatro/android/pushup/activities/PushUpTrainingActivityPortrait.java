package com.dradatro.android.pushup.activities;

/**
 * The PushUpTraining screen held in portrait orientation (the manifest sets it).
 */
public class PushUpTrainingActivityPortrait extends PushUpTrainingActivity {
}
