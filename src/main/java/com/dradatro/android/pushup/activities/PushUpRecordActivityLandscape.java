package com.dradatro.android.pushup.activities;

/**
 * The PushUpRecord screen held in landscape orientation (the manifest sets it).
 */
public class PushUpRecordActivityLandscape extends PushUpRecordActivity {
}
