package com.dradatro.android.pushup.activities;

/**
 * The PushUpRecord screen held in portrait orientation (the manifest sets it).
 */
public class PushUpRecordActivityPortrait extends PushUpRecordActivity {
}
