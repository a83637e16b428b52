/*
 * Reads a SharingInfo and optional SharingOptions from the intent extras and lays out the sharing
 * screen from the options. onShareClick copies a visible comment into the info, starts
 * SharingService with it and closes; onSkipClick only closes.
 */
package com.dradatro.android.common.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.sharing.model.SharingInfo;
import com.dradatro.android.common.sharing.model.SharingOptions;

/**
 * The sharing screen: it asks the question of its {@link SharingOptions} with the title and the
 * comment field they show; Share hands the {@link SharingInfo} with the comment to the
 * {@link SharingService}, and either button closes the screen through finish().
 */
public class SharingActivity extends Activity {

    protected SharingInfo sharingInfo;
    protected SharingOptions sharingOptions;
    private EditText commentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.session_sharing);

        sharingInfo = (SharingInfo) getIntent().getSerializableExtra("sharingInfo");
        sharingOptions = (SharingOptions) getIntent().getSerializableExtra("sharingOptions");
        // Missing options fall back to the defaults of a new SharingOptions.
        if (sharingOptions == null) {
            sharingOptions = new SharingOptions();
        }

        TextView title = (TextView) findViewById(R.id.session_sharing_title);
        title.setText(sharingOptions.getTitle());
        title.setVisibility(sharingOptions.isTitleVisible() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.session_sharing_question)).setText(sharingOptions.getQuestion());
        commentText = (EditText) findViewById(R.id.session_sharing_comment);
        commentText.setText(sharingOptions.getComment());
        commentText.setVisibility(sharingOptions.isCommentVisible() ? View.VISIBLE : View.GONE);
        // Without a SharingInfo the share button is disabled, so the button cannot trigger
        // onShareClick with a null info.
        findViewById(R.id.session_sharing_share).setEnabled(sharingInfo != null);
    }

    public void onShareClick(View view) {
        // A hidden field keeps the info's own comment instead of overwriting it with the preset
        // text.
        if (commentText.getVisibility() == View.VISIBLE) {
            sharingInfo.setComment(commentText.getText().toString());
        }
        startService(SharingService.createIntent(this, sharingInfo));
        finish();
    }

    public void onSkipClick(View view) {
        finish();
    }
}
