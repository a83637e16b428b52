/*
 * Dialog-style screen explaining how to do the exercise for the push-up type passed in the
 * "pushUpType" extra. Its continue button starts the activity for that type through PushUpUtils
 * and closes the dialog. The checkbox handler toggles the flag that decides whether the dialog is
 * switched off in PushUpPreferences.
 */
package com.dradatro.android.pushup.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.database.PushUpPreferences;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.helpers.TrackingHelper;

public class UsageDialogActivity extends Activity {
    private boolean dontShowAgainChecked;
    private MainActivity.PushUpType pushUpType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView; Android rejects window feature requests made
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_usage);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pushUpType = (MainActivity.PushUpType) extras.getSerializable("pushUpType");
        } else {
            pushUpType = MainActivity.PushUpType.RECORD;
        }

        FitnessAppConfiguration conf = (FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        TextView txtTitle = (TextView) findViewById(R.id.dialog_usage_txt_title);
        TextView txtDescription = (TextView) findViewById(R.id.dialog_usage_txt_description);
        ImageView imgImage = (ImageView) findViewById(R.id.dialog_usage_img);

        // Each view is null-checked, so a layout lacking one of them still works.
        if (txtTitle != null) {
            // The title is formatted with the sport's quantity string for 10.
            txtTitle.setText(getString(R.string.dialog_howto_title, PushUpUtils.getSportTypeQuantityString(this, 10)));
        }
        if (txtDescription != null) {
            txtDescription.setText(conf.getTutorialTextDescription());
        }
        if (imgImage != null) {
            imgImage.setImageResource(R.drawable.usage);
        }

        // Starts as true; each onDialogCheckboxClick flips it.
        dontShowAgainChecked = true;

        TrackingHelper.getTrackingReporter().trackPage(this, "howto");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FacebookSessionManager.getInstance(this).onResume(this);
    }

    public void onDialogContinueClick(View v) {
        // The preference is written only when the flag is false, and then turns the usage dialog
        // off through setShowUsageDialog(false).
        if (!dontShowAgainChecked) {
            PushUpPreferences.getInstance(getApplicationContext()).setShowUsageDialog(false);
        }
        // Continues to the mode chosen by pushUpType before this dialog finishes.
        PushUpUtils.startActivityForMode(this, pushUpType);
        finish();
    }

    public void onDialogCheckboxClick(View v) {
        dontShowAgainChecked = !dontShowAgainChecked;
    }

}
