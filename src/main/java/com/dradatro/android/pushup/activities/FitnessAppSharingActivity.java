/*
 * Turns leaving the sharing screen into a chain of optional follow-up screens. The overridden
 * finish may open a cross-promo screen (request 10) or a stage chooser (request 8) and return
 * early, then shows a rate-us dialog. onActivityResult resumes the chain when those screens
 * return. finishDirectly calls super.finish and is the only path that really closes the activity.
 */
package com.dradatro.android.pushup.activities;

import android.content.Intent;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.SharingActivity;
import com.dradatro.android.common.ui.layout.CustomDialog;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.pushup.database.PreferenceEnums;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.helpers.AppRatingHelper;
import com.dradatro.android.pushup.pro.ProAppConfig;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

public class FitnessAppSharingActivity extends SharingActivity {

    /**
     * Shows the rate-us dialog only when AppRatingHelper says rating is due, and otherwise closes
     * at once. Each button records the current session count with a different helper call: rate
     * calls markRated and opens the market URL, the negative button calls disableRating, and
     * dismissing calls updateLastDisplayTime.
     */
    private void showShareOptions() {
        if (AppRatingHelper.shouldShowAppRating(getApplicationContext())) {
            DialogUtils.showDialog(this, DialogUtils.createRateUsDialog(this,
                    new CustomDialog.DialogClickListener() {
                        @Override
                        public void onClick(CustomDialog d) {
                            AppRatingHelper.markRated(PushUpDatabaseHelper.getInstance(getApplicationContext()).getSessionCount());
                            DialogUtils.dismissDialog(FitnessAppSharingActivity.this, d.getDialog());
                            CommonUtils.openUrl(FitnessAppSharingActivity.this, ProAppConfig.getInstance().getAppMarketUrl());
                        }
                    }, new CustomDialog.DialogNegativeCallback() {

                        @Override
                        public void onNegativeClick(CustomDialog d) {
                            AppRatingHelper.disableRating(PushUpDatabaseHelper.getInstance(getApplicationContext()).getSessionCount());
                            DialogUtils.dismissDialog(FitnessAppSharingActivity.this, d.getDialog());
                            // This calls the overridden finish, not finishDirectly, so the
                            // cross-promo and stage checks run again before the activity closes.
                            finish();
                        }
                    }, new CustomDialog.DialogDismissListener() {
                @Override
                public void onDismiss(CustomDialog d) {
                    AppRatingHelper.updateLastDisplayTime(PushUpDatabaseHelper.getInstance(getApplicationContext()).getSessionCount());
                    DialogUtils.dismissDialog(FitnessAppSharingActivity.this, d.getDialog());
                            finish();
                }
            }));
        } else {
            finishDirectly();
        }
    }

    @Override
    public void finish() {
        // The cross-promo screen appears only when the server setting is enabled and the session
        // count matches exactly. For example, a free user at session 2 or a pro user at session 3
        // sees it, while a free user at session 3 falls through.
        if (PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().enableCrossPromoScreen.get()) {
            boolean isPro = ApplicationStatus.getInstance().getProjectConfiguration().isPro();
            int sessionCount = PushUpDatabaseHelper.getInstance(this).getSessionCount();
            if (isPro && sessionCount == 3) {
                startActivityForResult(new Intent(this, CrossPromoActivity.class), 10);
                // Returning early keeps the activity open until CrossPromoActivity reports back
                // under request code 10.
                return;
            } else if (!isPro && sessionCount == 2) {
                startActivityForResult(new Intent(this, CrossPromoActivity.class), 10);
                return;
            }
        }

        if (getIntent().hasExtra("activity_type")) {
            // The activity_type extra holds a SessionType ordinal, so any int outside the enum's
            // range throws ArrayIndexOutOfBoundsException.
            PreferenceEnums.SessionType type = PreferenceEnums.SessionType.values()[getIntent()
                    .getIntExtra("activity_type", 0)];

            // After a training session that upgraded the stage, the stage chooser opens under
            // request code 8 before any rating prompt.
            if (PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().isStageUpgraded()
                    && type == PreferenceEnums.SessionType.TRAINING) {
                startActivityForResult(new Intent(getApplicationContext(), StageChooseActivity.class), 8);
                return;
            }
        }

        showShareOptions();
    }

    /**
     * Calls the superclass finish, bypassing the checks in the overridden finish.
     */
    private void finishDirectly() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The stage chooser leads on to the rating dialog only on RESULT_OK; any other result
        // leaves the activity open.
        if (resultCode == RESULT_OK && requestCode == 8) {
            showShareOptions();
        }
        // Returning from the cross-promo screen closes the activity whatever the result code.
        if (requestCode == 10)
            finishDirectly();
    }
}
