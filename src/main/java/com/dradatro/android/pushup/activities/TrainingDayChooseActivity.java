/*
 * Day picker that shows the plan's levels, each followed by its training days, and lets the user
 * jump to any unlocked day. setupList builds one flat list of TrainingLevel and StageDay objects
 * for DayChooserAdapter. updateDayDates then gives the remaining days of the active stage their
 * expected dates and passes the ids of days that already have a session. Tapping a day activates
 * it through startTrainingDay, with a confirmation dialog first when an old plan is flagged, and
 * then refreshes the selection and dates. When the screen stops, the training reminder is
 * rescheduled from the next training day.
 */
package com.dradatro.android.pushup.activities;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.ui.activities.base.ToolbarHost;
import com.dradatro.android.common.ui.layout.CustomDialog;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.pushup.adapters.DayChooserAdapter;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.events.ui.ViewFlowChangedEvent;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.model.StageDay;
import com.dradatro.android.pushup.model.TrainingLevel;
import com.dradatro.android.pushup.pro.ProAppConfig;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TrainingDayChooseActivity extends ToolbarHost implements AdapterView.OnItemClickListener {
    private PushUpDatabaseHelper planManager;
    private int planId;
    private ListView listView;
    private DayChooserAdapter dayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_training_day_choose);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        planManager = PushUpDatabaseHelper.getInstance(getApplicationContext());
        // planId comes from ProAppConfig.getMinimumSets(), not from the database's active plan id.
        planId = ProAppConfig.getInstance().getMinimumSets();
        findViews();
        setupList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, so the reminder follows any day picked on this screen.
        PushUpUtils.scheduleTrainingReminder(this, PushUpUtils.getNextTrainingDay(PushUpDatabaseHelper.getInstance(this)), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FacebookSessionManager.getInstance(this).onResume(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.training_day_choose, menu);
        // The go-pro item is shown only when ProAppConfig reports a non-pro app.
        menu.findItem(R.id.menu_training_day_choose_gopro).setVisible(!ProAppConfig.getInstance().isPro());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                result = true;
                break;
            case R.id.menu_training_day_choose_gopro:
                // Opens the pro app's market page and marks the item as handled.
                CommonUtils.openUrl(this, ProAppConfig.getInstance().getProAppMarketUrl());
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.traning_day_listview);
    }

    private void updateDayDates() {
        StageDay currentTraining = planManager.getActiveStageDay();

        if (currentTraining != null) {
            Calendar training = PushUpUtils.getNextTrainingDay(planManager);
            // Keys are StageDay ids; values are the expected date of that day.
            SparseArray<Calendar> dayDates = new SparseArray<Calendar>(10);

            List<TrainingLevel> levels = planManager.getStagesOfPlan(planId);
            if (levels != null) {
                for (TrainingLevel level : levels) {
                    // Only the stage that holds the active day gets dates; the loop breaks after
                    // handling it.
                    if (level.getStageId() == currentTraining.getStageId()) {
                        List<StageDay> days = planManager.getStageDays(level.getStageId());

                        if (days != null) {
                            int offset = 0;
                            for (StageDay day : days) {
                                // Days before the active day get no date. The active day falls on
                                // the next training day, and each later day is shifted by the
                                // previous day's getNextTraining. For example, with next training
                                // on the 10th and gaps of 2 and 1, the dates are the 10th, the
                                // 12th and the 13th.
                                if (day.getDayNr() >= currentTraining.getDayNr()) {
                                    // Cloned so each day gets its own Calendar instead of all
                                    // entries sharing and shifting one instance.
                                    Calendar dayDate = (Calendar) training.clone();
                                    dayDate.add(Calendar.DAY_OF_YEAR, offset);

                                    dayDates.put(day.getId(), dayDate);
                                    offset += day.getNextTraining();
                                }
                            }
                        }
                        break;
                    }
                }
            }

            // dayAdapter is null until setupList has created it, and in that case nothing is
            // passed.
            if (dayAdapter != null) {
                // get days that have a session
                List<Integer> highlightedDays = planManager.getSessionDayIds();

                dayAdapter.setDayDates(dayDates);
                dayAdapter.setHighlightedDays(highlightedDays);
            }
        }
    }

    private void setupList() {
        StageDay currentTraining = planManager.getActiveStageDay();

        // Holds each level directly followed by its days, in plan order; onItemClick tells headers
        // from days by type.
        List<Object> daysAndLevels = new ArrayList<Object>();
        List<TrainingLevel> levels = planManager.getStagesOfPlan(planId);
        if (levels != null) {
            for (TrainingLevel level : levels) {
                daysAndLevels.add(level);
                List<StageDay> days = planManager.getStageDays(level.getStageId());
                if (days != null) {
                    for (StageDay day : days) {
                        daysAndLevels.add(day);
                    }
                }

                // stop after adding the first stage free version
                if (!ApplicationStatus.getInstance().getProjectConfiguration().isPro()) {
                    break;
                }
            }

            // The adapter must exist before updateDayDates runs, since that method passes dates
            // only to a non-null adapter.
            dayAdapter = new DayChooserAdapter(this, 0, 0, daysAndLevels, currentTraining);
            updateDayDates();
            listView.setAdapter(dayAdapter);
            // If levels is null, no adapter or click listener is installed, so the list stays
            // empty.
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View itemView, final int pos, long id) {
        final Object obj = dayAdapter.getItem(pos);
        // Taps on level headers are ignored; only StageDay rows react.
        if (obj instanceof StageDay) {
            final StageDay day = (StageDay) obj;
            final TrainingLevel level = planManager.getStage(day.getStageId());

            // Days of locked levels open the pro market page instead of changing the plan.
            if (!PushUpUtils.isWithinFreeLimit(level.getLevelNumber())) {
                CommonUtils.openUrl(TrainingDayChooseActivity.this, ProAppConfig.getInstance().getProAppMarketUrl());
            } else {
                // While the old-plan flag is set, switching days asks for confirmation first.
                // Confirming starts the day, clears the flag and refreshes the list; cancel only
                // closes the dialog.
                if (PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().isOldTrainingPlan()) {
                    DialogUtils.showDialog(TrainingDayChooseActivity.this, DialogUtils.createDialog(TrainingDayChooseActivity.this,
                            R.string.dialog_start_new_plan_title,
                            R.string.dialog_start_new_plan_message,
                            R.string.ok,
                            new CustomDialog.DialogClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    startTrainingDay(day.getId());
                                    PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().oldTrainingPlan.set(false);
                                    // Re-read after startTrainingDay so the selection and dates
                                    // reflect the newly activated day.
                                    StageDay currentTraining = planManager.getActiveStageDay();
                                    dayAdapter.setSelectedItem(pos, itemView, currentTraining);
                                    updateDayDates();
                                    dayAdapter.notifyDataSetChanged();
                                    DialogUtils.dismissDialog(TrainingDayChooseActivity.this, dialog);
                                }
                            },
                            R.string.cancel,
                            new CustomDialog.DialogNegativeCallback() {
                                @Override
                                public void onNegativeClick(CustomDialog dialog) {
                                    DialogUtils.dismissDialog(TrainingDayChooseActivity.this, dialog);
                                }
                            }));
                } else {
                    startTrainingDay(day.getId());

                    StageDay currentTraining = planManager.getActiveStageDay();
                    dayAdapter.setSelectedItem(pos, itemView, currentTraining);
                    updateDayDates();
                    dayAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Activates the plan at the given day and records its id as trainingDayOverrideDayId; an id
     * that matches no stage day changes nothing. The ViewFlowChangedEvent lets listeners elsewhere
     * react to the new day.
     */
    private void startTrainingDay(int dayId) {
        StageDay day = planManager.getStageDayByDayId(dayId);
        if (day != null) {
            // Clears stageUpgraded before the new day is activated.
            PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().stageUpgraded.set(false);
            planManager.activateTrainingPlan(planId, day.getStageId(), day.getDayNr());
            PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().trainingDayOverrideDayId.set(day.getId());
            EventManager.getInstance().fire(new ViewFlowChangedEvent(true));
        }
    }
}
