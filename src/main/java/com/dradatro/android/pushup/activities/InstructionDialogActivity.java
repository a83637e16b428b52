/*
 * Dialog-style screen that plays the bundled instruction video and then passes the chosen
 * PushUpType onward. On continue, it goes to the usage dialog if that is still enabled, otherwise
 * straight to the exercise mode, and then closes itself. The checkbox only toggles a flag in
 * memory, and that flag is saved only when continue is pressed.
 */
package com.dradatro.android.pushup.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.pushup.database.PushUpPreferences;
import com.dradatro.android.pushup.helpers.PushUpUtils;

public class InstructionDialogActivity extends Activity {

    private boolean showAgain;
    private MainActivity.PushUpType pushUpType;

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_instructions);

        Bundle extras = getIntent().getExtras();
        // Without extras the type falls back to RECORD; extras that lack "pushUpType" leave it
        // null, and the null is passed on.
        if (null != extras) {
            pushUpType = (MainActivity.PushUpType) extras
                    .getSerializable("pushUpType");
        } else {
            pushUpType = MainActivity.PushUpType.RECORD;
        }

        // Each checkbox click flips this flag, so an even number of clicks leaves the dialog set
        // to appear again.
        showAgain = true;

        videoView = (VideoView) findViewById(R.id.dialog_instructions_video);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        // Points at the raw resource named instruction inside this app's own package.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/instruction");

        videoView.setMediaController(mediaController);
        // Puts the video surface above the window, so the video is visible inside the dialog
        // layout.
        videoView.setZOrderMediaOverlay(true);
        videoView.setZOrderOnTop(true);

        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Continue handler; the View parameter matches the signature of an android:onClick handler.
     */
    public void onDialogContinueClick(View v) {
        // The preference is only ever switched off here; leaving the flag true writes nothing.
        if (!showAgain) {
            PushUpPreferences.getInstance(getApplicationContext()).setShowInstructionDialog(false);
        }

        if (PushUpPreferences.getInstance(getApplicationContext()).isShowUsageDialog()) {
            Intent intent = new Intent(getApplicationContext(), UsageDialogActivity.class);
            intent.putExtra("pushUpType", pushUpType);
            startActivity(intent);
        } else {
            PushUpUtils.startActivityForMode(this, pushUpType);
        }

        // Closes this dialog so that Back from the next screen does not return to it.
        finish();
    }

    public void onDialogCheckboxClick(View v) {
        showAgain = !showAgain;
    }

}
