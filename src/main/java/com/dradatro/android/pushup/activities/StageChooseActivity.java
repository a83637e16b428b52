/*
 * Level picker that lists each stage of the training plan as a card and activates the one the user
 * taps. onCreate resolves planId, finds the views and builds the cards in populateLevels. Each
 * card gets a LevelClickListener holding its stage id and level number. Levels beyond the free
 * limit are greyed out with a pro ribbon, and tapping one opens the pro app's market page instead.
 * After a valid pick, the activity either returns RESULT_OK to its caller or, when started without
 * a caller, records the choice and opens the main screen.
 */
package com.dradatro.android.pushup.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.ui.activities.base.ToolbarHost;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.database.PreferenceEnums;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.helpers.TrackingHelper;
import com.dradatro.android.pushup.model.TrainingLevel;
import com.dradatro.android.pushup.pro.ProAppConfig;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import java.util.List;

public class StageChooseActivity extends ToolbarHost {
    private PushUpDatabaseHelper planManager;
    private int planId;
    private LinearLayout levelsContainer;
    private TextView captionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stage_choose);
        planManager = PushUpDatabaseHelper.getInstance(getApplicationContext());
        planId = planManager.getActivePlanId();
        // An active plan id below 1 is treated as no active plan, and the value of
        // ProAppConfig.getMinimumSets() is used as planId instead.
        if (planId < 1) {
            planId = ProAppConfig.getInstance().getMinimumSets();
        }
        findViews();
        populateLevels();

        TrackingHelper.getTrackingReporter().trackPage(this, "level_chooser");
    }

    /**
     * Empty body without a super call, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {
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

    private void findViews() {
        levelsContainer = (LinearLayout) findViewById(R.id.stage_choose_ll_levels);
        captionView = (TextView) findViewById(R.id.stage_choose_txt_caption);
    }

    private void populateLevels() {
        // Upper-cases whatever caption text the layout provides.
        captionView.setText(captionView.getText().toString().toUpperCase());
        captionView.setTypeface(PushUpUtils.getAppTypeface(this));

        // Zero width with weight 1 gives every card an equal share of the row's width; the same
        // params object is set on each card.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.leftMargin = CommonUtils.dpToPx(getApplicationContext(), 2);
        params.rightMargin = CommonUtils.dpToPx(getApplicationContext(), 2);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        List<TrainingLevel> levels = planManager.getStagesOfPlan(planId);
        // When this flag is set, cards up to the active stage are marked completed further down.
        boolean fromSettings = PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().isStageUpgraded();


        // A null stage list leaves the container empty.
        if (levels != null) {
            for (TrainingLevel level : levels) {
                View view = li.inflate(R.layout.stage_choose_item, null);
                view.setLayoutParams(params);

                LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.stage_choose_item_ll_container);
                TextView txtLevelDesc = (TextView) view.findViewById(R.id.stage_choose_item_txt_level_desc);
                TextView txtLevel = (TextView) view.findViewById(R.id.stage_choose_item_txt_level);
                TextView txtLevelName = (TextView) view.findViewById(R.id.stage_choose_item_txt_level_name);
                ImageView imgLevel = (ImageView) view.findViewById(R.id.stage_choose_item_img_level);
                ImageView imgRibbonPro = (ImageView) view.findViewById(R.id.stage_choose_item_img_ribbon_pro);
                ImageView imgRibbonCompleted = (ImageView) view.findViewById(R.id.stage_choose_item_img_ribbon_completed);

                // The image variant depends on whether the level is unlocked, so stageType
                // switches to STAGE_CHOOSE_INACTIVE for locked levels before the image lookup.
                PreferenceEnums.WorkoutStage stageType = PreferenceEnums.WorkoutStage.STAGE_CHOOSE;
                if (!PushUpUtils.isWithinFreeLimit(level.getLevelNumber())) {
                    llContainer.setBackgroundResource(R.drawable.background_choose_level_not_active);
                    stageType = PreferenceEnums.WorkoutStage.STAGE_CHOOSE_INACTIVE;

                    txtLevelDesc.setTextColor(getResources().getColor(R.color.black_transparent));
                    txtLevel.setTextColor(getResources().getColor(R.color.black_transparent));
                    txtLevelName.setTextColor(getResources().getColor(R.color.black_transparent));
                    imgRibbonPro.setVisibility(View.VISIBLE);
                }

                txtLevelDesc.setTypeface(PushUpUtils.getAppTypeface(this));
                txtLevel.setTypeface(PushUpUtils.getAppTypeface(this));
                txtLevelName.setTypeface(PushUpUtils.getAppTypeface(this));
                // Pads the level number to two digits; for example, level 3 shows as "03".
                txtLevel.setText(String.format("%02d", level.getLevelNumber()));
                txtLevelName.setText(level.getName());

                String imageName = planManager.getStageImageName(level.getStageId(), stageType);
                if (imageName != null) {
                    // getIdentifier returns 0 when no drawable has that name, so the id check
                    // keeps the layout's default image in that case.
                    int id = getResources().getIdentifier(imageName, "drawable", getPackageName());
                    if (id > 0) {
                        imgLevel.setImageResource(id);
                    }
                }

                txtLevelDesc.setText(txtLevelDesc.getText().toString().toUpperCase());
                txtLevelName.setText(txtLevelName.getText().toString().toUpperCase());

                if (fromSettings) {
                    PushUpDatabaseHelper helper = PushUpDatabaseHelper.getInstance(getApplicationContext());
                    TrainingLevel lastStage = helper.getStage(helper.getActiveStageId());
                    // A level counts as completed when its number is not above the active stage's
                    // level, or when the whole plan is completed. For example, with the level 3
                    // stage active, levels 1 to 3 get the completed background and ribbon.
                    if ((lastStage != null && lastStage.getLevelNumber() >= level.getLevelNumber()) || PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().isTrainingPlanCompleted()) {
                        llContainer.setBackgroundResource(R.drawable.background_level_completed);
                        imgRibbonCompleted.setVisibility(View.VISIBLE);
                    }
                }
                // Each card's listener captures its own stage id and level number, so taps need no
                // lookup by position.
                view.setOnClickListener(new LevelClickListener(level.getStageId(), level.getLevelNumber()));
                levelsContainer.addView(view);
            }
        }
    }

    private class LevelClickListener implements View.OnClickListener {
        private int stageId;
        private int levelNumber;

        public LevelClickListener(int stageId, int levelNumber) {
            this.stageId = stageId;
            this.levelNumber = levelNumber;
        }

        @Override
        public void onClick(View view) {
            // Locked levels only open the pro market page and leave this activity open.
            if (!PushUpUtils.isWithinFreeLimit(levelNumber)) {
                CommonUtils.openUrl(StageChooseActivity.this, ProAppConfig.getInstance().getProAppMarketUrl());
            } else {
                // When started for a result, the plan is reactivated and the caller receives
                // RESULT_OK.
                if (getCallingActivity() != null) {
                    setResult(RESULT_OK);

                    // Stages are compared by id. Choosing the active stage or an earlier one
                    // activates it at the day count getStageDayCount gives for that stage; a later
                    // stage starts at day 1 and clears the stageUpgraded flag.
                    if (stageId <= planManager.getActiveStageId()) {
                        planManager.activateTrainingPlan(planId, stageId, planManager.getStageDayCount(stageId));
                    } else {
                        PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().stageUpgraded.set(false);
                        planManager.activateTrainingPlan(planId, stageId, 1);
                    }
                } else {
                    // Without a caller, the chosen stage starts at day 1, stageChosen is set and
                    // the main screen is opened.
                    planManager.activateTrainingPlan(planId, stageId, 1);
                    PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().stageChosen.set(true);
                    StageChooseActivity.this.startActivity(PushUpUtils.getMainActivityIntent(getApplicationContext()));
                }
                // Reached for every unlocked pick, after either branch.
                finish();
            }
        }

    }
}
