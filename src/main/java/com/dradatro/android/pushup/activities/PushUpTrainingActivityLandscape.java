package com.dradatro.android.pushup.activities;

/**
 * The PushUpTraining screen held in landscape orientation (the manifest sets it).
 */
public class PushUpTrainingActivityLandscape extends PushUpTrainingActivity {
}
