/*
 * Runs one training day as a countdown: initData loads the day's list of sets and rests, and
 * showFinishedState draws one view per entry, so child i of setsLayout always belongs to sets[i].
 * onRestartSet opens a set and onCountValueChanged counts it down. finishSet stores the set, then
 * either starts a rest or ends the training. When a rest's timer runs out, startSession stores the
 * pause and calls onRestartSet again. finishTraining saves the totals and advances the plan. The
 * session row is created lazily at the first finished set.
 */
package com.dradatro.android.pushup.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ui.layout.CustomDialog;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.pushup.appWidget.DradatroPushUpAppWidgetProvider;
import com.dradatro.android.pushup.database.PreferenceEnums;
import com.dradatro.android.pushup.events.ui.SessionAbortedEvent;
import com.dradatro.android.pushup.events.voiceFeedback.RestNowSpeakEvent;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.helpers.ResultIntentFactory;
import com.dradatro.android.pushup.helpers.SessionUploadHelper;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.model.StageDay;
import com.dradatro.android.pushup.model.TrainingSet;

import java.util.List;

/**
 * A training session: the sets of the active training day, each counted down from its goal by
 * the sensor or by tap, with the day's rests between them. After the last set the session is
 * saved with its sets and pauses, the plan moves on to the next day (or marks the stage done),
 * the session goes to the server, and the result screen opens.
 */
public class PushUpTrainingActivity extends BaseTrainingActivity {

    private StageDay day;
    private List<TrainingSet> sets;
    /** Index in sets of the running set or rest. */
    private int setIndex = -1;
    /**
     * True during a rest; the back handler uses it to pause and resume the rest timer.
     */
    private boolean countingDown;
    /**
     * Start of the running set or rest, in epoch milliseconds; pause lengths and durations are
     * measured from it.
     */
    private long setStartTime;
    private Session session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation comes from the stored preference rather than from the manifest.
        if (PushUpUtils.isLandscapeOrientation(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_push_up, null, false);
    }

    @Override
    protected void initData() {
        super.initData();
        // Requires an active stage day; the day id, its entries and the goal all come from it.
        day = sessionHelper.getActiveStageDay();
        stageDayId = day.getId();
        sets = day.getSets();
        goalCount = day.getTotalSetValue();
        // toGo starts at the day's total and drops by one for each counted repetition.
        toGo = goalCount;
    }

    @Override
    protected void showFinishedState() {
        super.showFinishedState();
        doneSwitcher.setCurrentText(getString(R.string.i_am_done).toUpperCase());
        toGoDesc.setText(getString(R.string.to_go).toUpperCase());
        // One child per list entry, a number for a set and an arrow for a rest, which keeps view
        // indices equal to list indices.
        for (TrainingSet set : sets) {
            if (set.getSetType() == PreferenceEnums.ExerciseMode.SET) {
                TextView item = (TextView) layoutInflater.inflate(R.layout.push_up_set_item, null, false);
                item.setText(String.valueOf(set.getSetValue()));
                setsLayout.addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            } else {
                setsLayout.addView(createPauseArrow());
            }
        }
        toGoText.setText(String.valueOf(toGo));
    }

    @Override
    protected boolean isCountingUp() {
        // Repetitions count down from each set's goal.
        return false;
    }

    @Override
    protected boolean isSetActive() {
        return currentlyActiveIsSet;
    }

    @Override
    protected boolean isNotCountingDown() {
        return !countingDown;
    }

    /**
     * Opens the next set of the day: its goal is counted down.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onRestartSet() {
        super.onRestartSet();
        // Increments setIndex, so the entry reached here must be a set; the cast of the child to
        // TextView relies on it.
        countingDown = false;
        setIndex++;
        pushCount = sets.get(setIndex).getSetValue();
        setNumber = setIndex + 1;
        currentSetView = (TextView) setsLayout.getChildAt(setIndex);
        currentSetView.setBackgroundResource(R.drawable.push_up_set_background_active);
        currentSetView.setTextAppearance(getApplicationContext(), R.style.set_text_active);
        // Returns the arrow of the rest just ended to its inactive image; on the first set no
        // arrow exists yet.
        if (pauseArrow != null) {
            pauseArrow.setImageResource(R.drawable.arrow_pause);
        }
        counterText.setText(String.valueOf(pushCount));
        counterSubtext.setVisibility(View.GONE);
        elapsedPauseText.setVisibility(View.GONE);
        currentlyActiveIsSet = true;
        setStartTime = System.currentTimeMillis();
    }

    @Override
    protected boolean onCountValueChanged(int event) {
        // Counting stops once the session is finished or during a rest, and also when the base
        // class reports that it handled the event.
        if (isInFinishedState() || !currentlyActiveIsSet || super.onCountValueChanged(event)) {
            return true;
        }
        toGo--;
        toGoText.setText(String.valueOf(toGo));
        currentSetView.setText(String.valueOf(pushCount));
        // A set is complete when its own count reaches 0, even if toGo is still above 0.
        if (pushCount == 0) {
            finishSet();
        }
        return false;
    }

    private void finishSet() {
        long now = System.currentTimeMillis();
        currentlyActiveIsSet = false;
        // The set's goal counts as done, since a set ends only when its countdown hits 0.
        int done = sets.get(setIndex).getSetValue();
        totalPushUps += done;
        // Record is the largest single set, e.g. sets of 12 and 15 give 15.
        sessionRecord = Math.max(sessionRecord, done);
        // The session row is created only at the first finished set, so leaving before that saves
        // nothing.
        if (session == null) {
            session = createSession(PreferenceEnums.SessionType.TRAINING, 0);
        }
        sessionHelper.insertSessionSet(session.getInternalSessionId(), setNumber, PreferenceEnums.ExerciseMode.SET, done, setStartTime, now);
        currentSetView.setText(String.valueOf(done));
        // E.g. entries set, rest, set: finishing index 2 ends the training, while finishing index
        // 0 starts the rest at index 1.
        if (setIndex + 1 >= sets.size()) {
            finishTraining(false);
        } else {
            startRest();
        }
    }

    /**
     * The rest after a set: its seconds count down, and at the end the next set opens.
     */
    private void startRest() {
        setIndex++;
        setNumber = setIndex + 1;
        countingDown = true;
        setStartTime = System.currentTimeMillis();
        // The entry after a set must be a rest, because its child is cast to ImageView.
        pauseArrow = (android.widget.ImageView) setsLayout.getChildAt(setIndex);
        pauseArrow.setImageResource(R.drawable.arrow_pause_active);
        // A rest's value is its length in seconds, shown as time and counted down by the timer.
        countdown = sets.get(setIndex).getSetValue();
        counterText.setText(formatTime(countdown));
        counterSubtext.setVisibility(View.VISIBLE);
        counterSubtext.setText(getString(R.string.pause).toUpperCase());
        EventManager.getInstance().fire(new RestNowSpeakEvent());
        startTimer();
    }

    /**
     * The rest ran out: it is stored, and the next set opens.
     */
    @Override
    protected void startSession() {
        long now = System.currentTimeMillis();
        // The pause length is stored in whole seconds, e.g. 61,500 ms stored as 61.
        sessionHelper.insertSessionSet(session.getInternalSessionId(), setNumber, PreferenceEnums.ExerciseMode.PAUSE, (int) ((now - setStartTime) / 1000L), setStartTime, now);
        // Adds the rest's length to the session duration before the next set starts.
        totalDurationMs += (int) (now - setStartTime);
        onRestartSet();
    }

    /**
     * Saves the session; a session left before its end counts as aborted. Without a single
     * finished set nothing is saved.
     */
    private void finishTraining(boolean aborted) {
        finished = true;
        stopCounting();
        if (session != null) {
            long now = System.currentTimeMillis();
            // Adds the time since the last set or rest began.
            totalDurationMs += (int) (now - setStartTime);
            int totalKcal = PushUpUtils.computeCalories(totalPushUps) + PushUpUtils.computeCaloriesForDuration((long) totalDurationMs);
            session.setPushupsSum(totalPushUps);
            session.setPushupsRecord(sessionRecord);
            session.setCalories(totalKcal);
            session.setAborted(aborted);
            session.setEndTime(now);
            sessionHelper.updateSessionResults(session.getInternalSessionId(), totalPushUps, sessionRecord, totalKcal, totalDurationMs, now, aborted);
            DradatroPushUpAppWidgetProvider.sendDatabaseChangedBroadcast(getApplicationContext());
            SessionUploadHelper.uploadSession(this, session);
        }
        // An aborted session returns to the main screen only, and the plan stays on the same day.
        if (aborted) {
            EventManager.getInstance().fire(new SessionAbortedEvent());
            TaskStackBuilder.create(getApplicationContext()).addNextIntent(PushUpUtils.getMainActivityIntent(getApplicationContext())).startActivities();
        } else {
            // Advances before the result intent is built; the main screen is placed under the
            // result so back from the result lands there.
            advancePlan();
            Intent result = ResultIntentFactory.createResultIntent(this, false);
            TaskStackBuilder.create(getApplicationContext()).addNextIntent(PushUpUtils.getMainActivityIntent(getApplicationContext())).addNextIntent(result).startActivities();
        }
        finish();
    }

    /**
     * The next day of the stage becomes active; after the stage's last day the stage counts as
     * done, and the stage chooser offers the next one.
     */
    private void advancePlan() {
        // E.g. day 3 of a 6-day stage activates day 4; day 6 of 6 only raises the stage-upgraded
        // flag.
        if (day.getDayNr() < sessionHelper.getStageDayCount(day.getStageId())) {
            sessionHelper.activateTrainingPlan(sessionHelper.getActivePlanId(), day.getStageId(), day.getDayNr() + 1);
        } else {
            viewModel.getSettingsViewModel().getAppSettings().stageUpgraded.set(true);
        }
    }

    public void onDoneClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Once the base class allows finishing, back goes straight to the main screen without
        // asking.
        if (canFinish()) {
            resetState();
            TaskStackBuilder.create(getApplicationContext()).addNextIntent(PushUpUtils.getMainActivityIntent(getApplicationContext())).startActivities();
            finish();
            return;
        }
        // Pauses a running rest while the dialog is open.
        if (countingDown) {
            cancelCountdown();
        }
        DialogUtils.showDialog(this, DialogUtils.createDialog(this, R.string.dialog_stop_training, R.string.dialog_stop_training_message, R.string.ok,
                new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        DialogUtils.dismissDialog(PushUpTrainingActivity.this, dialog);
                        // Confirming stops as aborted; any finished sets are still saved.
                        finishTraining(true);
                    }
                }, R.string.cancel,
                new CustomDialog.DialogNegativeCallback() {
                    @Override
                    public void onNegativeClick(CustomDialog dialog) {
                        // Cancel resumes the rest timer that was paused above.
                        if (countingDown) {
                            startTimer();
                        }
                        DialogUtils.dismissDialog(PushUpTrainingActivity.this, dialog);
                    }
                }));
    }
}
