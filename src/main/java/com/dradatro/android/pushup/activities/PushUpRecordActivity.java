/*
 * Records a free push-up session in which sets are detected automatically: each count extends the
 * current set, and a delayed handler message ends the set 7 seconds after the last count and opens
 * a pause. In a pause, the next count starts a 5-second get-ready countdown; when it runs out, the
 * pause is written to the database and a new active set begins. Sets and pauses share one running
 * setNumber, so they alternate as 1, 2, 3 and so on. Each finished set is stored through
 * sessionHelper, with the session itself created when set 1 closes, and finishTraining saves the
 * totals and opens the result screen.
 */
package com.dradatro.android.pushup.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.sharing.helper.SharingHelper;
import com.dradatro.android.common.ui.layout.CustomDialog;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.util.tracking.AdjustTracker;
import com.dradatro.android.common.util.tracking.LegacyAdjustTracker;
import com.dradatro.android.pushup.appWidget.DradatroPushUpAppWidgetProvider;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.events.voiceFeedback.BeatRecordSpeakEvent;
import com.dradatro.android.pushup.events.voiceFeedback.GetReadyEvent;
import com.dradatro.android.pushup.events.voiceFeedback.RestNowSpeakEvent;
import com.dradatro.android.pushup.database.PreferenceEnums;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.helpers.ResultIntentFactory;
import com.dradatro.android.pushup.helpers.SessionUploadHelper;
import com.dradatro.android.pushup.helpers.TrackingHelper;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Counting behaviour depends on two flags: currentlyActiveIsSet (a set is running) and
 * countingDown (the get-ready countdown is running during a pause).
 */
public class PushUpRecordActivity extends BaseTrainingActivity {

    /**
     * Ticks the elapsed-pause display once a second; it is cancelled when a countdown starts and
     * in onDestroy.
     */
    private TimerTask pauseTimerTask;

    /**
     * Shared by the pause ticker for every pause; onDestroy cancels it.
     */
    private Timer timer = new Timer();

    /**
     * Start time in milliseconds of the current set or pause; for a pause it is moved back 7
     * seconds to the moment of the last count.
     */
    private long setStartTime;

    /**
     * Message 0 is the set-end timer; re-sending it after each count pushes the set end 7 seconds
     * past the latest count.
     */
    private final SetDetectionHandler handler = new SetDetectionHandler(this);

    /**
     * Stays -1 until the first set is stored, then holds the stored best from before this session,
     * for the new-record test in finishTraining.
     */
    private int previousRecord = -1;

    /**
     * True from the tap that starts the get-ready countdown until the count that ends it.
     */
    private boolean countingDown;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any set runs, so resumeActiveSet can show the record to beat.
        bestRecord = sessionHelper.getBestPushupsWithGamification(this);

        if (PushUpUtils.isLandscapeOrientation(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        TrackingHelper.getTrackingReporter().reportScreenView(this, "session_record");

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
        SharingHelper.getInstance(this).onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.pauseTimerTask != null) {
            this.pauseTimerTask.cancel();
        }

        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
        }

        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    @Override
    protected void showFinishedState() {
        // Resets the pause counter and adds a fresh set item showing 0, so counting can resume
        // from the finished state.
        super.showFinishedState();
        doneSwitcher.setCurrentText(getString(R.string.i_am_done).toUpperCase());
        this.toGoDesc.setText(getString(R.string.overall).toUpperCase());
        this.counterText.setText(String.valueOf(0));
        pauseCount = 0;
        this.currentSetView = (TextView) layoutInflater.inflate(R.layout.push_up_set_item, null, false);
        setsLayout.addView(currentSetView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        this.currentSetView.setText(String.valueOf(0));
        counterSubtext.setText(getString(R.string.tap_to_continue).toString().toUpperCase());
    }

    @Override
    protected View createContentView() {
        // Inflated once and reused on later calls.
        if (this.rootView == null) {
            this.rootView = getLayoutInflater().inflate(R.layout.activity_push_up, null, false);
        }
        return this.rootView;
    }

    @Override
    protected synchronized boolean onCountValueChanged(int event) {
        AppLog.debug("pushup", "onCountValueChanged, type: " + event);
        if (!isInFinishedState()) {

            // First count of a pause, or the first count before any set: starts a 5-second
            // countdown and stops the pause ticker.
            if (!this.currentlyActiveIsSet && !this.countingDown) {
                this.countingDown = true;
                this.countdown = 5;
                counterText.setText(formatTime(this.countdown));
                this.counterSubtext.setVisibility(View.GONE);
                EventManager.getInstance().fire(new GetReadyEvent());
                AppLog.warning("pushup", "onCountValueChanged, schedulePauseTimer");
                startTimer();
                if (pauseTimerTask != null) {
                    pauseTimerTask.cancel();
                }
                this.elapsedPauseText.setVisibility(View.GONE);
            } else if (this.countdown <= 1 && !this.currentlyActiveIsSet) {
                this.countingDown = false;
                AppLog.warning("pushup", "onCountValueChanged: finishPause, currentPause: "+ this.countdown + ", currentlyActiveIsSet: " + currentlyActiveIsSet);
                finishPause();
                resumeActiveSet();
            } else if (this.countingDown) {
                AppLog.info("pushup", "onCountValueChanged isCountdown");
            } else if (super.onCountValueChanged(event)) {
                AppLog.warning("pushup", "onCountValueChanged consumed");
            } else {
                // Active set: shows the set's count, re-arms the set-end timer and shows the
                // running total of earlier sets plus this one.
                currentSetView.setText(String.valueOf(currentSetCount));
                currentSetView.setBackgroundResource(R.drawable.push_up_set_background_active);
                currentSetView.setTextAppearance(getApplicationContext(), R.style.set_text_active);
                AppLog.info("pushup", "onCountValueChanged send message to handler");
                // A pause starts when no further count arrives within 7 seconds
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 7000L);
                toGoText.setText(String.valueOf(totalPushUps + currentSetCount));
            }
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private void startPause() {
        this.pauseArrow = createPauseArrow();
        this.currentSetView = (TextView) layoutInflater.inflate(R.layout.push_up_set_item, null, false);
        setsLayout.addView(pauseArrow);
        setsLayout.addView(currentSetView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        currentSetView.setText(String.valueOf(0));
        pauseArrow.setImageResource(R.drawable.arrow_pause_active);
        counterText.setTextAppearance(getApplicationContext(), R.style.push_up_counter_pause_text);
        counterText.setTypeface(PushUpUtils.getAppTypeface(this));
        this.counterSubtextSmall.setVisibility(View.GONE);
        this.counterSubtext.setVisibility(View.VISIBLE);
        this.counterSubtext.setText(getString(R.string.tap_to_continue).toString().toUpperCase());
        recordLayout.setVisibility(View.GONE);
        toGoLayout.setVisibility(View.GONE);
        this.elapsedPauseText.setVisibility(View.VISIBLE);
        setsScroll.scrollTo(setsScroll.getWidth(), 0);
        // Adds 2 each pause; showFinishedState resets it to 0.
        pauseCount += 2;
        animateCounter(currentSetCount, 0, R.string.pause, 300, false);
        EventManager.getInstance().fire(new RestNowSpeakEvent());
        // The pause takes the next number after the set; for example set 1 is followed by pause 2,
        // and resumeActiveSet then makes the next set 3.
        this.setNumber += 1;
        currentlyActiveIsSet = false;
        // The pause began when the last count was received
        setStartTime = System.currentTimeMillis() - 7000L;
        startPauseTimer();
    }

    /**
     * Starts immediately and ticks every 1000 ms; the text update and the increment both run on
     * the UI thread, so the display reads 0, 1, 2 and so on.
     */
    private void startPauseTimer() {
        this.pauseTimerTask = new TimerTask() {

            private int count = 0;

            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        elapsedPauseText.setText(formatTime(count));
                        count++;
                    }
                });
            }
        };
        timer.scheduleAtFixedRate(pauseTimerTask, 0, 1000);
    }

    /**
     * Stops the countdown and, unless no set has run yet, stores the pause with its duration and
     * adds it to totalDurationMs.
     */
    private void finishPause() {
        stopTimer();
        this.stopCounting();
        // setNumber is 0 only for the countdown before the first set, which is not stored as a
        // pause.
        if (this.setNumber == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: last count at time T; the handler fires at T+7 s and sets setStartTime to T. If
        // the pause ends at T+30 s, the pause is stored as 30 seconds and totalDurationMs grows by
        // 30000.
        int sDuration = (int) ((now - setStartTime) / 1000L);
        this.totalDurationMs += (int)(now - setStartTime);
        sessionHelper.insertSessionSet(viewModel.getMainViewModel().getSession().getInternalSessionId(), setNumber, PreferenceEnums.ExerciseMode.PAUSE, sDuration, setStartTime, now);
    }


    @SuppressWarnings("deprecation")
    private void resumeActiveSet() {
        currentSetView.setBackgroundResource(R.drawable.push_up_set_background_active);
        currentSetView.setTextAppearance(getApplicationContext(), R.style.set_text_active);

        if (this.pauseArrow != null) {
            this.pauseArrow.setImageResource(R.drawable.arrow_pause);
        }
        counterText.setTextAppearance(getApplicationContext(), R.style.push_up_counter_text);
        counterText.setTypeface(PushUpUtils.getAppTypeface(this));
        this.counterSubtextSmall.setVisibility(View.VISIBLE);
        this.counterSubtextSmall.setText(PushUpUtils.getUppercaseSportTypeName(this, 0));
        this.counterSubtext.setVisibility(View.GONE);
        recordLayout.setVisibility(View.VISIBLE);
        recordText.setText(String.valueOf(bestRecord));
        // The to-go total is hidden before the first set, because setNumber is still 0 here.
        if (setNumber > 0) {
            toGoLayout.setVisibility(View.VISIBLE);
            toGoText.setText(String.valueOf(totalPushUps));
        }
        // The first set also marks the start of the whole recording, which finishTraining uses for
        // the tracked duration.
        if (setNumber == 0) {
            this.recordStartTime = System.currentTimeMillis();
        }
        // Takes the next number after the pause, or 1 for the first set.
        setNumber++;
        currentlyActiveIsSet = true;
        currentSetCount = 0;
        counterText.setText(String.valueOf(currentSetCount));
        setStartTime = System.currentTimeMillis();
        LegacyAdjustTracker.getInstance().setActivityRunning(true);
    }

    /**
     * Closes the current set. It adds the set's count to totalPushUps, stores the set with its end
     * time, and updates the session's calories, sum, end time and records. Nothing is stored while
     * the total is still 0.
     */
    private void finishPushUps(boolean finishedManually) {
        AppLog.warning("pushup", "finishPushUps: recordTrialEnd: " + finishedManually);
        long now = System.currentTimeMillis();
        stopTimer();
        this.totalPushUps = this.totalPushUps + currentSetCount;

        if (this.totalPushUps > 0) {
            // The session row is created when set 1 closes; the stored best is read first so a
            // record set in this session is not compared with itself.
            if (this.setNumber == 1) {
                this.previousRecord = this.sessionHelper.getBestPushupsWithGamification(this);
                this.createSession(PreferenceEnums.SessionType.RECORD, 0);
            }

            // An automatically detected set ended with its last count, 7 seconds ago
            long end = finishedManually ? System.currentTimeMillis()
                    : System.currentTimeMillis() - 7000L;

            this.sessionHelper.insertSessionSet(viewModel.getMainViewModel().getSession().getInternalSessionId(), this.setNumber, PreferenceEnums.ExerciseMode.SET, this.currentSetCount,
                    this.setStartTime, end);
            Session session = PushUpViewModel.getInstance().getMainViewModel().getSession();
            int totalCalories = PushUpUtils.computeCalories(this.totalPushUps) + PushUpUtils.computeCaloriesForDuration((long) this.totalDurationMs);
            session.setCalories(totalCalories);
            session.setPushupsSum(this.totalPushUps);
            session.setEndTime(now);
            int dbRecord = this.sessionHelper.getBestPushupsWithGamification(this);
            // Both values keep the larger of the set's count and the earlier value; for example, a
            // set of 25 against a stored best of 20 gives 25.
            this.bestRecord = (this.currentSetCount > dbRecord) ? this.currentSetCount : dbRecord;
            this.sessionRecord = (this.currentSetCount > this.sessionRecord) ? this.currentSetCount : this.sessionRecord;
            session.setPushupsRecord(this.sessionRecord);
        }
    }

    public void onDoneClick(View v) {
        onBackPressed();
    }

    /**
     * OK ends the training. Cancel undoes what onBackPressed paused.
     */
    public void showStopDialog() {

        DialogUtils.showDialog(PushUpRecordActivity.this, DialogUtils.createDialog(
                PushUpRecordActivity.this,
                R.string.dialog_stop_training,
                R.string.dialog_stop_training_message,
                R.string.ok,
                new com.dradatro.android.common.ui.layout.CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        DialogUtils.dismissDialog(PushUpRecordActivity.this, dialog);
                        finishTraining();
                    }
                },
                R.string.cancel,
                new com.dradatro.android.common.ui.layout.CustomDialog.DialogNegativeCallback() {
                    @Override
                    public void onNegativeClick(CustomDialog dialog) {
                        // The countdown was cancelled by onBackPressed, so it is restarted.
                        if (PushUpRecordActivity.this.countingDown) {
                            stopCounting();
                            startTimer();
                        } else if (PushUpRecordActivity.this.currentlyActiveIsSet && PushUpRecordActivity.this.currentSetCount > 0) {
                            handler.sendEmptyMessageDelayed(0, 7000L);
                        }
                        DialogUtils.dismissDialog(PushUpRecordActivity.this, dialog);
                    }
                }));
    }

    @Override
    public synchronized void onBackPressed() {
        this.handler.removeMessages(0);
        // If the activity can finish, state is reset and the main screen is opened as a new task
        // stack; otherwise the countdown is cancelled and the user must confirm stopping.
        if (canFinish()) {
            resetState();
            TaskStackBuilder.create(getApplicationContext()).addNextIntent(PushUpUtils.getMainActivityIntent(getApplicationContext())).startActivities();
            finish();
        } else {
            if (countingDown) {
                cancelCountdown();
            }
            showStopDialog();
        }
    }

    /**
     * Saves the session and opens the result screen if something was saved, or the main screen if
     * not; then reports the recording duration and finishes.
     */
    public void finishTraining() {
        this.handler.removeMessages(0);
        boolean newRecord = false;
        boolean saveSuccessful = saveSession();
        // With previousRecord still -1, any session record above 0 counts as new.
        if (this.sessionRecord > 0 && this.previousRecord < this.sessionRecord) {
            newRecord = true;
        }
        if (newRecord) {
            PushUpViewModel.getInstance().getMainViewModel().setNewRecord(true);
        }
        if (saveSuccessful) {
            SessionUploadHelper.uploadSession(this, viewModel.getMainViewModel().getSession());
            startActivity(ResultIntentFactory.createResultIntent(this, newRecord));
        } else {
            TaskStackBuilder.create(getApplicationContext()).addNextIntent(PushUpUtils.getMainActivityIntent(getApplicationContext())).startActivities();
        }
        // Duration is measured from the first set's start, or is 0 if no set ever began.
        AdjustTracker.getInstance().trackCoreActivityAuto((this.recordStartTime > 0 ? System.currentTimeMillis() - this.recordStartTime : 0L), false);
        finish();
    }

    /**
     * Closes a running set with its end at the current time and, when any push-ups were made,
     * writes the totals and notifies the widget. Returns false for a session with zero push-ups.
     */
    private boolean saveSession() {
        boolean saveSuccessful = false;
        if (currentlyActiveIsSet) {
            finishPushUps(true);
        }
        if (this.totalPushUps != 0) {
            int totalKcal = PushUpUtils.computeCalories(this.totalPushUps) + PushUpUtils.computeCaloriesForDuration((long) this.totalDurationMs);
            long sessionId = viewModel.getMainViewModel().getSession().getInternalSessionId();
            this.sessionHelper.updateSessionResults(sessionId, this.totalPushUps, this.sessionRecord, totalKcal, this.totalDurationMs, System.currentTimeMillis(), false);
            DradatroPushUpAppWidgetProvider.sendDatabaseChangedBroadcast(getApplicationContext());
            saveSuccessful = true;
        }
        return saveSuccessful;
    }

    @Override
    protected boolean isNotCountingDown() {
        return !this.countingDown;
    }

    @Override
    protected boolean isSetActive() {
        return this.currentlyActiveIsSet;
    }

    @Override
    protected boolean isCountingUp() {
        return true;
    }

    /**
     * The get-ready countdown ran out: the pause ends and the set opens as on a count at its last
     * second.
     */
    @Override
    protected void startSession() {
        onCountValueChanged(0);
    }

    @Override
    protected void onManualCount() {
        onCountValueChanged(1);
    }

    @Override
    protected void onRestartSet() {
        super.onRestartSet();
        resumeActiveSet();
        if (PushUpDatabaseHelper.getInstance(this).getBestPushupsWithGamification(this) > 0) {
            EventManager.getInstance().fire(new BeatRecordSpeakEvent(bestRecord));
        }
    }

    /**
     * Holds the activity weakly, so a pending 7-second message does not keep a destroyed activity
     * in memory.
     */
    private static class SetDetectionHandler extends Handler {
        private final WeakReference<PushUpRecordActivity> activityRef;

        SetDetectionHandler(PushUpRecordActivity activity) {
            super();
            this.activityRef = new WeakReference<PushUpRecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PushUpRecordActivity activity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped.
            if (activity == null || activity.isFinishing()) {
                AppLog.error("PushUpRecordActivity", "!!!SetDetectionHandler::handleMessage - ativity is null || finishing!!!");
                return;
            }
            // The set is stored before startPause changes setNumber and animates the count to 0.
            activity.finishPushUps(false);
            activity.startPause();
        }
    }
}
