/*
 * Runs one counted training session on screen, as an abstract activity that subclasses complete by
 * supplying the content view, the counting direction, the set and countdown phases, and what
 * starts the session. onCreate builds views and data, locks input and runs a five-second
 * preparation tick (startTicking), whose end unlocks input and restarts the set; a separate
 * countdown (setupCountdown, startCountdown) later calls startSession. Counts arrive from the
 * motion sensor through onMotionDetected or from taps through onCounterPressed, and both pass
 * through onCountValueChanged into registerPush, which debounces, moves pushCount and fires voice
 * events through EventManager. Timer tasks post their view and counter updates to the UI thread
 * with runOnUiThread. Motion listeners and the ad banner follow onResume and onPause, onDestroy
 * stops the tick, and onStop cancels the countdown only when the activity is finishing.
 */
package com.dradatro.android.pushup.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.ads.manager.AdBannerManager;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.compuware.CompuwareReporter;
import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.ui.activities.base.ToolbarHost;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.database.PreferenceEnums;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.events.voiceFeedback.CrackSpeakEvent;
import com.dradatro.android.pushup.events.voiceFeedback.GetReadyEvent;
import com.dradatro.android.pushup.events.voiceFeedback.PushButtonEvent;
import com.dradatro.android.pushup.events.voiceFeedback.PushMotivationEvent;
import com.dradatro.android.pushup.events.voiceFeedback.PushSpeakEvent;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.motion.MotionListener;
import com.dradatro.android.pushup.motion.MotionManager;
import com.dradatro.android.pushup.pro.ProAppConfig;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;
import com.dradatro.android.webservice.WebserviceHooks;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity is used to perform the push up training session.
 */
public abstract class BaseTrainingActivity extends ToolbarHost implements ViewSwitcher.ViewFactory, MotionListener {

    /**
     * Text switcher whose changes fade in and out, with children built by makeView, as set up in
     * setupViews.
     */
    protected TextSwitcher doneSwitcher;
    protected LayoutInflater layoutInflater;
    /**
     * Set by resetState and read by isInFinishedState; initData starts it false.
     */
    protected boolean finished;
    protected int count;
    protected int toGo;
    protected int goalCount;
    protected int holdCount;
    protected int pauseCount;
    protected LinearLayout buttonPanel;
    /**
     * Count shown in counterText: registerPush raises it when isCountingUp and lowers it
     * otherwise, and it does not go below zero through registerPush.
     */
    protected int pushCount;
    protected View rootView;
    protected RelativeLayout mainLayout;
    protected TextView counterText;
    protected TextView counterSubtext;
    protected TextView counterSubtextSmall;
    protected HorizontalScrollView setsScroll;
    protected LinearLayout setsLayout;
    protected RelativeLayout recordLayout;
    protected TextView recordText;
    protected TextView recordDesc;
    protected RelativeLayout toGoLayout;
    protected TextView toGoText;
    protected TextView toGoDesc;
    protected TextView motivationText;
    protected ImageView crackImage;
    protected TextView remainingText;
    protected ImageView pauseArrow;
    protected PushUpViewModel viewModel;
    protected PushUpDatabaseHelper sessionHelper;
    protected int sessionTarget;
    /**
     * Seconds left in the session countdown; the countdown task decrements it once a second and
     * starts the session when it finds 1, so it must be set before startCountdown.
     */
    protected int countdown;
    protected TextView elapsedPauseText;
    protected boolean isPro;
    protected boolean autoStart;
    protected long duration;
    /**
     * Motion detector created in initData; registerListeners and unregisterListeners start and
     * stop it for exerciseType and add or remove this activity as its listener.
     */
    private MotionManager feedbackHelper;
    private AdBannerManager adBanner;
    /**
     * Time of the last accepted count in milliseconds; registerPush drops counts arriving within
     * 500 ms of it. It starts at 0, so the first count always passes.
     */
    private long lastPushTime;
    /**
     * A cancelled Timer cannot be reused, nor can a TimerTask be scheduled twice, so
     * resetCountdownTimer and setupCountdown replace both before each new countdown.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;
    private long sessionStartTime;
    /**
     * Reused by formatTime to turn a number of seconds into mm:ss text.
     */
    private Calendar calendar;
    /**
     * True from the start of animateCounter until its animation ends.
     */
    private boolean animating;
    private MotionManager.ExerciseType exerciseType;
    private MenuItem volumeItem;
    private MenuItem muteItem;
    private MenuItem volumeUpItem;
    private SeekBar volumeSeekBar;

    /****************************************
     * State of the sets of a session       *
     ****************************************/
    protected boolean currentlyActiveIsSet;
    protected TextView currentSetView;
    protected int setNumber;
    /**
     * Count of the set in progress, copied from pushCount after each accepted count in
     * onCountValueChanged and zeroed by onRestartSet.
     */
    protected int currentSetCount;
    /**
     * Added to currentSetCount by canFinish to tell whether anything was counted at all.
     */
    protected int totalPushUps;
    protected int totalDurationMs;
    protected int bestRecord;
    protected long recordStartTime;
    protected int sessionRecord;
    /** The training day a session trains (0: a record session). */
    protected int stageDayId;

    /****************************************
     * Parameters for starting countdown    *
     ****************************************/
    private boolean inputLocked = false;
    private Timer tickTimer;
    private TimerTask tickTask;
    /**
     * Next value the preparation tick will show; it is decremented after display, so after a
     * cancel it holds the value resumeTicking starts from.
     */
    private int tickCount;
    /**
     * True between startTicking and either the tick reaching zero or abortTicking.
     */
    private boolean tickRunning = false;
    /**
     * Starts at the best count from sessionHelper and drops by one with each accepted count in the
     * down phase; registerPush picks crack images and voice lines when it finds 20, 15, 10, 7, 5
     * and 0.
     */
    protected int crackCounter;
    /**
     * When false, registerPush skips every crack step and only plays the normal count sounds.
     */
    protected boolean crackEnabled;

    /**
     * Listener of the preparation tick; its onFinished runs once the tick shows 00:00, after
     * fadeOutCrack, and unlocks counting and zeroes the set count.
     */
    private CountdownListener tickListener = new CountdownListener() {
        @Override
        public void onTick(int count) {
        }

        @Override
        public void onFinished() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearInputLock();
                    onRestartSet();
                }
            });
        }
    };

    /**
     * Callbacks for startTicking: onTick for each shown value above zero, onFinished once when
     * zero is shown.
     */
    private interface CountdownListener {
        public void onTick(int count);

        public void onFinished();
    }

    /**
     * Curve used by the evaluator in animateCounter to map animation progress to the shown number.
     */
    public static enum AnimationCurve {
        Linear, Accelerator, Decelerator
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup view and data
        rootView = createContentView();
        initContentView(rootView);

        // Keeps the display on while this window is shown, for the whole session.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String notificationTag = extras.getString("com.dradatro.android.common.notification.NotificationTag");
            int notificationId = extras.getInt("com.dradatro.android.common.notification.NotificationId");

            // The launching notification is cancelled only when both its id and its tag match the
            // pair checked here.
            if (786 == notificationId && "dradatroNotification".equals(notificationTag)) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notificationTag, notificationId);
            }
        }

        isPro = ApplicationStatus.getInstance().getProjectConfiguration().isPro();

        // Order matters: the countdown timer and task exist before anything can start them,
        // initData loads the crackCounter that setupViews shows, findViews runs before setupViews
        // and the tick, and startTickCountdown comes last because its first tick fires at once and
        // writes to counterText.
        setupCountdown();
        initData();
        findViews();
        setupViews();
        startPreparation();
        showFinishedState();
        startTickCountdown();

        // The banner is built from rootView, so it comes after the content view is in place;
        // onResume, onPause and onDestroy then drive it.
        adBanner = PushUpUtils.initAd(rootView, this, ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getAdIdSessionBanner());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Reports the session start here; onDestroy reports its end.
        super.onPostCreate(savedInstanceState);

        // send Compuware enter tag
        CompuwareReporter.reportEvents("SportSession.Started", new WebserviceHooks.KeyValue[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adBanner != null) {
            adBanner.destroy();
        }

        // Stops the preparation tick so its timer no longer posts to the UI thread after destroy.
        cancelTicking();

        CompuwareReporter.reportEvents("SportSession.Finished", new WebserviceHooks.KeyValue[0]);
    }

    /**
     * Supplied by subclasses; the returned view is placed under the toolbar by initContentView and
     * kept as rootView.
     */
    protected abstract View createContentView();

    /**
     * Puts the session's view under the toolbar, which becomes the action bar.
     */
    protected void initContentView(View contentView) {
        setContentView(R.layout.found_toolbar_host);
        ((ViewGroup) findViewById(R.id.found_toolbar_host_content)).addView(contentView);
        setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.found_toolbar_host_toolbar));
    }

    /**
     * Views are looked up in the host layout, so this must run after initContentView has added the
     * content; remainingText is only an alias of toGoText.
     */
    protected void findViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.push_up_rl_main);
        counterText = (TextView) findViewById(R.id.push_up_txt_counter);
        counterSubtext = (TextView) findViewById(R.id.push_up_txt_counter_subtext);
        counterSubtextSmall = (TextView) findViewById(R.id.push_up_txt_counter_subtext_small);
        setsScroll = (HorizontalScrollView) findViewById(R.id.push_up_scroll_sets);
        setsLayout = (LinearLayout) findViewById(R.id.push_up_ll_sets);
        recordLayout = (RelativeLayout) findViewById(R.id.push_up_rl_record);
        recordText = (TextView) findViewById(R.id.push_up_txt_record);
        recordDesc = (TextView) findViewById(R.id.push_up_txt_record_desc);
        toGoLayout = (RelativeLayout) findViewById(R.id.push_up_rl_to_go);
        toGoText = (TextView) findViewById(R.id.push_up_txt_to_go);
        toGoDesc = (TextView) findViewById(R.id.push_up_txt_to_go_desc);
        motivationText = (TextView) findViewById(R.id.push_up_txt_motivation);
        crackImage = (ImageView) findViewById(R.id.push_up_img_crack);
        doneSwitcher = (TextSwitcher) findViewById(R.id.push_up_txts_done);
        buttonPanel = (LinearLayout) findViewById(R.id.push_up_ll_button_panel);
        elapsedPauseText = (TextView) findViewById(R.id.push_up_txt_elapsed_pause);
        remainingText = toGoText;
    }

    protected void initData() {
        feedbackHelper = new MotionManager(this.getApplicationContext());
        exerciseType = ProAppConfig.getInstance().getMotionType();
        sessionHelper = PushUpDatabaseHelper.getInstance(this.getApplicationContext());
        viewModel = PushUpViewModel.getInstance();
        layoutInflater = LayoutInflater.from(this.getApplicationContext());
        count = 0;
        finished = false;
        crackEnabled = true;
        // The best count so far seeds crackCounter; below 20 the crack is turned off, because the
        // first crack appears only when the counter is found at 20. With a best of 25, the sixth
        // counted push in the down phase finds 20 and shows the first crack.
        crackCounter = sessionHelper.getBestPushupsWithGamification(this);

        if (crackCounter < 20) {
            crackEnabled = false;
        }

        calendar = Calendar.getInstance();
        // Start time that createSession writes into the session.
        sessionStartTime = System.currentTimeMillis();
        AppLog.error("dradatro", "initData");
    }

    protected void setupViews() {
        // The record box shows the best count loaded in initData.
        recordText.setText(String.valueOf(crackCounter));
        recordText.setTypeface(PushUpUtils.getAppTypeface(this));
        recordDesc.setText(recordDesc.getText().toString().toUpperCase());
        recordDesc.setTypeface(PushUpUtils.getAppTypeface(this));
        toGoText.setText(String.valueOf(toGo));
        toGoText.setTypeface(PushUpUtils.getAppTypeface(this));
        toGoDesc.setTypeface(PushUpUtils.getAppTypeface(this));
        motivationText.setTypeface(PushUpUtils.getAppTypeface(this));
        counterText.setTypeface(PushUpUtils.getAppTypeface(this));
        counterSubtext.setTypeface(PushUpUtils.getAppTypeface(this));
        elapsedPauseText.setTypeface(PushUpUtils.getAppTypeface(this));
        counterSubtextSmall.setTypeface(PushUpUtils.getAppTypeface(this));
        counterSubtextSmall.setText(PushUpUtils.getUppercaseSportTypeName(this, 10));

        Animation animIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation animOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        doneSwitcher.setInAnimation(animIn);
        doneSwitcher.setOutAnimation(animOut);
        // setFactory makes the switcher create its children through makeView, each styled the same
        // way.
        doneSwitcher.setFactory(this);
    }

    @Override
    @SuppressLint("NewApi")
    public View makeView() {
        TextView textView = new TextView(this);
        textView.setTextAppearance(this.getApplicationContext(), R.style.button_bar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // setAllCaps exists from API 14 only; older devices show the text as given.
        if (CommonUtils.getSdkVersion() >= 14) {
            textView.setAllCaps(true);
        }
        return textView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pushup, menu);

        volumeItem = menu.findItem(R.id.menu_pushup_volume);
        muteItem = menu.findItem(R.id.menu_pushup_volume_mute);
        volumeUpItem = menu.findItem(R.id.menu_pushup_volume_up);

        // The slider lives in the action view of the volume item, and its progress starts from the
        // stored voice volume.
        volumeSeekBar = (SeekBar) volumeItem.getActionView().findViewById(R.id.actionbar_volume_volume);
        volumeSeekBar.setProgress(PushUpViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().volume.get().intValue());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is stored only when the user lets go of the slider, not on each
                // progress step.
                PushUpViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().volume.set(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // Only one of the two icons is made visible, the volume-up icon while voice feedback is on
        // and the mute icon while it is off, with the slider enabled to match; muteVoice and
        // unmuteVoice keep this pairing.
        if (PushUpViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().enabled.get()) {
            volumeUpItem.setVisible(true);
            volumeSeekBar.setEnabled(true);
        } else {
            muteItem.setVisible(true);
            volumeSeekBar.setEnabled(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A tap on an icon first expands the volume action view, and only a tap while it is
        // expanded flips voice feedback, so the mute icon unmutes and the volume-up icon mutes.
        switch (item.getItemId()) {
            case R.id.menu_pushup_volume_mute:
                unmuteVoice();
                break;
            case R.id.menu_pushup_volume_up:
                muteVoice();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Brings counting back after a dialog: listeners are registered again and a fresh countdown
     * timer and task are prepared, since cancelled ones can't be scheduled again. With autoStart
     * the countdown starts; otherwise a preparation tick that still locks input resumes from
     * tickCount.
     */
    protected void onDialogClosed(DialogInterface dialog) {
        // reinit counter after resuming the activity
        registerListeners();
        DialogUtils.dismissDialog(this, dialog);
        setupCountdown();
        if (autoStart) {
            startCountdown();
        } else if (isInputLocked()) {
            resumeTicking();
        }
    }

    @Override
    public void onMotionDetected(MotionManager.ExerciseType exerciseType) {
        // only count while the counter is unlocked and the user is in the down phase
        if (!inputLocked && isDownPhase()) {
            // Goes through onCountValueChanged, so sensor counts share the 500 ms debounce of
            // taps.
            onCountValueChanged(2);
        }
    }

    public void onCounterPressed(View view) {
        // only count while the counter is unlocked; in the down phase touches
        // are only counted for push-ups
        if (!inputLocked && (!isDownPhase() || exerciseType == MotionManager.ExerciseType.PUSH_UP)) {
            // Taps count with source 1 through onManualCount.
            onManualCount();
        }
    }

    protected boolean isAnimating() {
        return animating;
    }

    /**
     * Uses the Decelerator curve.
     */
    protected void animateCounter(int from, final int to, final int textRes, final int duration,
                                  final boolean useTimeFormat) {
        animateCounter(from, to, textRes, duration, useTimeFormat, AnimationCurve.Decelerator);
    }

    protected void animateCounter(int from, final int to, final int textRes, final int duration,
                                  final boolean useTimeFormat, final AnimationCurve curve) {
        animating = true;
        ValueAnimator anim = new ValueAnimator();
        // The numbers travel as strings so that the evaluator can return mm:ss text when
        // useTimeFormat is set; it parses them back to ints on each frame.
        anim.setObjectValues(String.valueOf(from), String.valueOf(to));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the exact target replaces the last interpolated frame, and then
                // textRes wins when given: with useTimeFormat it is read as seconds and shown as
                // mm:ss, otherwise a positive textRes is a string resource shown in upper case.
                counterText.setText(String.valueOf(to));
                counterSubtextSmall.setText(PushUpUtils.getUppercaseSportTypeName(BaseTrainingActivity.this, to));
                if (useTimeFormat) {
                    counterText.setText(formatTime(textRes));
                } else {
                    if (textRes > 0) {
                        counterText.setText(getString(textRes).toUpperCase());
                    }
                }
                animating = false;
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                counterText.setText((CharSequence) animation.getAnimatedValue());
            }
        });
        anim.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                return evaluateText(fraction, (CharSequence) startValue, (CharSequence) endValue);
            }

            public CharSequence evaluateText(float fraction, CharSequence startValue, CharSequence endValue) {
                int result = 0;
                int start = Integer.parseInt(startValue.toString());
                int end = Integer.parseInt(endValue.toString());
                // range is the distance regardless of direction; each curve computes an offset
                // from 0 to range and adds it to start or takes it away, depending on which end is
                // larger.
                int range = Math.abs(end - start);

                switch (curve) {
                    case Accelerator:
                        // The Accelerator offset is fraction squared times range: from 0 to 10 at
                        // fraction 0.5 it is 25 / 10, cut to 2, so the number starts slowly. With
                        // a range of 0 the double division gives NaN, which casts to 0 and leaves
                        // start.
                        int acc = (int) (Math.pow(fraction * range, 2) / range);
                        if (start > end) {
                            result = start - acc;
                        } else {
                            result = start + acc;
                        }
                        break;
                    case Decelerator:
                        // The Decelerator offset is the square root of fraction times range: from
                        // 0 to 10 at fraction 0.5 it is sqrt(5) times sqrt(10), about 7.07, cut to
                        // 7, so the number moves fast first.
                        int dec = (int) (Math.sqrt(fraction * range) * Math.sqrt(range));
                        if (start > end) {
                            result = start - dec;
                        } else {
                            result = start + dec;
                        }
                        break;
                    case Linear:
                    default:
                        if (start > end) {
                            // Linear: from 0 to 10 at fraction 0.5 this gives 5.
                            result = (int) (start - fraction * range);
                        } else {
                            result = (int) (start + fraction * range);
                        }
                        break;
                }

                if (useTimeFormat) {
                    return formatTime(result);
                } else {
                    return String.valueOf(result);
                }
            }
        });
        anim.setDuration(duration);

        anim.start();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected void fadeOutCrack() {
        // The background of the to-go text is cleared on every API level, with setBackground from
        // Jelly Bean on and the deprecated setBackgroundDrawable before.
        if (CommonUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // remainingText is the "to go" text (findViews).
            remainingText.setBackground(null);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            remainingText.setBackground(null);
        } else {
            remainingText.setBackgroundDrawable(null);
        }
        remainingText.setTextAppearance(this.getApplicationContext(), R.style.set_text_remaining);

        // The main layout's background must be a TransitionDrawable or this cast fails; it
        // cross-fades over 500 ms, backwards in the down phase and forwards otherwise.
        TransitionDrawable transition = (TransitionDrawable) mainLayout.getBackground();
        transition.setCrossFadeEnabled(true);

        if (isDownPhase()) {
            transition.reverseTransition(500);
        } else {
            transition.startTransition(500);
        }

        // A visible crack fades over one second and is then set to GONE, so the crack step at 20
        // in registerPush has to make it visible again.
        if (crackImage.getVisibility() == View.VISIBLE) {
            ObjectAnimator anim;
            if (CommonUtils.getSdkVersion() >= 11) {
                anim = ObjectAnimator.ofFloat(crackImage, "alpha", 1F, 0F);
            } else {
                anim = ObjectAnimator.ofInt(crackImage, "alpha", 255, 0);
            }

            anim.setDuration(1000);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    crackImage.setVisibility(View.GONE);
                }
            });
        }
    }

    @SuppressLint("NewApi")
    protected boolean registerPush(int source) {
        // pushed starts true, so a rejected count returns true, and an accepted count always ends
        // with it false. In between it marks whether a crack step already spoke, which silences
        // the usual count sound.
        boolean pushed = true;
        long now = System.currentTimeMillis();
        // Debounce: with the last accepted count at 10,000 ms, one at 10,400 fails (10,000 >
        // 9,900) and one at 10,500 passes.
        boolean debounceOk = (lastPushTime <= now - 500L);

        // Counting down stops at zero: when pushCount is 0 and the direction is down, nothing
        // changes and the count is rejected.
        if ((pushCount != 0 || isCountingUp()) && debounceOk) {
            lastPushTime = now;

            // update counter display (inc/dec depending on counting direction)
            if (isCountingUp()) {
                pushCount++;
            } else {
                pushCount--;
            }

            if (counterText != null) {
                counterText.setText(String.valueOf(pushCount));
            }
            counterSubtextSmall.setText(PushUpUtils.getUppercaseSportTypeName(BaseTrainingActivity.this, pushCount));

            // only count down when pushing down
            if (isDownPhase()) {
                if (crackEnabled) {
                    // crackCounter is checked before its decrement. With a best of 25 the 6th
                    // count finds 20 and shows the first crack, and the 26th, one past the best,
                    // finds 0 and shows the last; other values leave pushed false.
                    switch (crackCounter) {
                        case 0:
                            crackImage.setImageResource(R.drawable.cracks_state_5);
                            EventManager.getInstance().fire(new CrackSpeakEvent(5));
                            break;
                        case 5:
                            crackImage.setImageResource(R.drawable.cracks_state_4);
                            EventManager.getInstance().fire(new CrackSpeakEvent(4));
                            break;
                        case 7:
                            EventManager.getInstance().fire(new PushMotivationEvent(randomMotivationIndex()));
                            break;
                        case 10:
                            crackImage.setImageResource(R.drawable.cracks_state_3);
                            EventManager.getInstance().fire(new CrackSpeakEvent(3));
                            break;
                        case 15:
                            crackImage.setImageResource(R.drawable.cracks_state_2);
                            EventManager.getInstance().fire(new CrackSpeakEvent(2));
                            break;
                        case 20:
                            // The first crack step makes the image translucent and visible; below
                            // API 11 setAlpha takes 0 to 255 instead of 0 to 1.
                            if (CommonUtils.getSdkVersion() >= 11) {
                                crackImage.setAlpha(0.8F);
                            } else {
                                crackImage.setAlpha(204);
                            }
                            crackImage.setVisibility(View.VISIBLE);
                            crackImage.setImageResource(R.drawable.cracks_state_1);
                            EventManager.getInstance().fire(new CrackSpeakEvent(1));
                            break;
                        default:
                            pushed = false;
                            break;
                    }
                } else {
                    pushed = false;
                }

                if (crackCounter == 0) {
                }
                // Without a crack step, every tenth count (10, 20, ...) is spoken as its number
                // and every other count plays the button sound.
                if (!pushed) {
                    if (pushCount % 10 == 0 && pushCount != 0) {
                        EventManager.getInstance().fire(new PushSpeakEvent(pushCount));
                    } else {
                        EventManager.getInstance().fire(new PushButtonEvent());
                    }
                }
                // Keeps falling below 0, where no case in the switch matches.
                crackCounter--;
            }
            pushed = false;
        }
        return pushed;
    }

    /**
     * The subclass decides the phase: a set is active and no countdown runs. The result gates
     * motion counting, the crack steps and the direction of the background fade.
     */
    protected boolean isDownPhase() {
        return isSetActive() && isNotCountingDown();
    }

    protected Session createSession(PreferenceEnums.SessionType type, int distance) {
        Session session = new Session();
        // A distance of 0 or less leaves the session's distance unset.
        if (distance > 0) {
            session.setDistance(distance);
        }
        session.setType(type);
        session.setSportType(PushUpUtils.getSportType());
        session.setStageDayId(stageDayId);
        session.setStartTime(sessionStartTime);
        session.setUserId(viewModel.getSettingsViewModel().getUserSettings().id.get().longValue());
        session.setMetaData(PushUpUtils.getSessionMetaData());
        // The insert returns the internal id, which is stored on the session before the session is
        // handed to the main view model.
        session.setInternalSessionId(sessionHelper.insertSession(session, false));

        viewModel.getMainViewModel().setSession(session);
        return session;
    }

    /**
     * Called by the countdown task, on the UI thread, when the countdown runs out.
     */
    protected abstract void startSession();

    /**
     * Chooses whether registerPush adds to pushCount or takes from it toward zero.
     */
    protected abstract boolean isCountingUp();

    @Override
    protected void onResume() {
        super.onResume();

        FacebookSessionManager.getInstance(this).onResume(this);

        // Paired with unregisterListeners in onPause; onDialogClosed registers again as well.
        registerListeners();
        if (adBanner != null) {
            adBanner.resume();
        }
    }

    protected void startPreparation() {
        // Locks input so sensor and tap counts are ignored until the preparation tick ends or
        // abortTicking runs.
        inputLocked = true;
        counterSubtext.setVisibility(View.VISIBLE);
        counterSubtext.setText(getString(R.string.prepare).toUpperCase());
    }

    /**
     * Starts the preparation countdown from 5 seconds; input is unlocked when it finishes.
     */
    private void startTickCountdown() {
        startTicking(5, tickListener);
    }

    protected void clearInputLock() {
        inputLocked = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterListeners();
        if (adBanner != null) {
            adBanner.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The countdown timer and task are cancelled only when the activity is finishing; a stop
        // for any other reason leaves them running.
        if (isFinishing()) {
            countdownTimer.cancel();
            countdownTask.cancel();
        }
    }

    protected void registerListeners() {
        feedbackHelper.startDetection(exerciseType);
        feedbackHelper.addListener(this);
    }

    protected void unregisterListeners() {
        feedbackHelper.stopDetection(exerciseType);
        feedbackHelper.removeListener(this);
    }

    protected void setupCountdown() {
        // setup a countdown until the session will start
        resetCountdownTimer();
        // setup Timer task to handle the countdown
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // countdown is decremented before display. Starting from N, the first tick
                        // after one second shows N−1, and the tick that finds 1 ends the countdown
                        // and starts the session instead of showing 0.
                        if (countdown == 1) {
                            // This cancel is the TimerTask's own, so the timer stays alive until
                            // resetCountdownTimer replaces it.
                            cancel();
                            startSession();
                        } else {
                            countdown--;
                            counterText.setText(formatTime(countdown));
                            // At 5 the get-ready cue plays, and from 3 down each number is spoken.
                            if (countdown == 5) {
                                EventManager.getInstance().fire(new GetReadyEvent());
                            }
                            if (countdown <= 3) {
                                EventManager.getInstance().fire(new PushSpeakEvent(countdown));
                            }
                        }
                    }
                });
            }
        };
    }

    protected void startCountdown() {
        // The first tick comes after one second, then one each second; setupCountdown must run
        // before each call because a scheduled or cancelled task can't be scheduled again.
        countdownTimer.scheduleAtFixedRate(countdownTask, 1000, 1000);
    }

    protected void resetCountdownTimer() {
        // Cancels the old timer and task and makes a new timer; the task stays cancelled until
        // setupCountdown builds a new one.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        if (countdownTask != null) {
            countdownTask.cancel();
        }
    }

    protected String formatTime(int time) {
        // Only minutes and seconds are set on the shared calendar, so 75 gives 01:15; values of an
        // hour or more wrap, 3,600 showing 00:00, because the hour is not printed.
        calendar.set(0, 0, 0, 0, time / 60, time % 60);
        return String.format("%tM:%tS", calendar, calendar);
    }

    protected void startTicking(final int startCount, final CountdownListener listener) {
        tickRunning = true;
        tickCount = startCount;
        tickTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        counterText.setText(formatTime(tickCount));
                        // Starting from 5, it shows 00:05 with the get-ready cue, speaks 3, 2 and
                        // 1 on the next ticks, and five seconds in shows 00:00, fades the crack,
                        // calls onFinished and cancels both task and timer.
                        if (tickCount == 0) {
                            fadeOutCrack();
                            listener.onFinished();
                            tickRunning = false;
                            cancel();
                            tickTimer.cancel();
                        } else {
                            listener.onTick(tickCount);
                            if (tickCount == 5) {
                                EventManager.getInstance().fire(new GetReadyEvent());
                            }
                            if (tickCount <= 3) {
                                EventManager.getInstance().fire(new PushSpeakEvent(tickCount));
                            }
                            tickCount--;
                        }
                    }
                });
            }
        };
        // Each call makes a new Timer, since the previous one may already be cancelled; the delay
        // of 0 shows the start value at once.
        tickTimer = new Timer();
        tickTimer.scheduleAtFixedRate(tickTask, 0, 1000);
    }

    protected void cancelTicking() {
        // The null checks allow a call before any tick has started; tickCount is kept, so
        // resumeTicking can continue from it.
        if (tickTask != null) {
            tickTask.cancel();
        }
        if (tickTimer != null) {
            tickTimer.cancel();
        }
    }

    protected void resumeTicking() {
        // Starts a fresh tick from the saved tickCount: stopped right after showing 3, it restarts
        // by showing 2.
        startTicking(tickCount, tickListener);
    }

    /**
     * Shows the resting state of the screen before the first set; subclasses add their parts.
     */
    protected void showFinishedState() {
        counterSubtextSmall.setText(PushUpUtils.getUppercaseSportTypeName(this, 0));
    }

    protected boolean isInFinishedState() {
        return finished;
    }

    /**
     * A count from the sensor (2) or a tap (1); true when it was not taken (too soon after the
     * last one, or nothing left to count down).
     */
    protected boolean onCountValueChanged(int event) {
        if (isCountingUp()) {
            // counting up goes on from the count of the current set
            pushCount = currentSetCount;
        }
        // registerPush returns true when the count was not taken, and currentSetCount then keeps
        // its old value.
        if (registerPush(event)) {
            return true;
        }
        currentSetCount = pushCount;
        return false;
    }

    protected void onManualCount() {
        onCountValueChanged(1);
    }

    /**
     * Opens the next set: its count starts again.
     */
    protected void onRestartSet() {
        pushCount = 0;
        currentSetCount = 0;
    }

    /**
     * Subclass state, combined with isNotCountingDown in isDownPhase.
     */
    protected abstract boolean isSetActive();

    protected abstract boolean isNotCountingDown();

    /**
     * Runs the countdown from the current value of countdown; at 1 it starts the session.
     */
    protected void startTimer() {
        setupCountdown();
        startCountdown();
    }

    protected void stopTimer() {
        // Both this and cancelCountdown only reset the countdown timer; the preparation tick keeps
        // running.
        resetCountdownTimer();
    }

    protected void cancelCountdown() {
        resetCountdownTimer();
    }

    /**
     * Stops whatever counts down: the countdown and the preparation tick.
     */
    protected void stopCounting() {
        resetCountdownTimer();
        cancelTicking();
    }

    /**
     * True while nothing was counted, so leaving loses nothing.
     */
    protected boolean canFinish() {
        // With 0 counted in earlier sets and 0 in the current one this is true; a single count
        // makes it false.
        return totalPushUps + currentSetCount == 0;
    }

    /**
     * Leaves the session unsaved: nothing counts any more.
     */
    protected void resetState() {
        stopCounting();
        // finished makes isInFinishedState return true.
        finished = true;
    }

    protected boolean isInputLocked() {
        return inputLocked;
    }

    /**
     * Stops the tick countdown and unlocks the input.
     */
    protected void abortTicking() {
        // Unlike the tick reaching zero, this skips onFinished, so neither fadeOutCrack nor
        // onRestartSet runs.
        tickTask.cancel();
        tickTimer.cancel();
        tickRunning = false;
        inputLocked = false;
    }

    private void unmuteVoice() {
        // Acts only while the volume action view is expanded; otherwise the tap just expands it.
        // Unmuting saves voice feedback as on, enables the slider and swaps the mute icon for the
        // volume-up icon.
        if (volumeItem.isActionViewExpanded()) {
            PushUpViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().enabled.set(true);
            volumeSeekBar.setEnabled(true);
            muteItem.setVisible(false);
            volumeUpItem.setVisible(true);
        } else {
            volumeItem.expandActionView();
        }
    }

    private void muteVoice() {
        // Mirror of unmuteVoice: saves voice feedback as off, disables the slider and shows the
        // mute icon instead of the volume-up icon.
        if (volumeItem.isActionViewExpanded()) {
            PushUpViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().enabled.set(false);
            volumeSeekBar.setEnabled(false);
            muteItem.setVisible(true);
            volumeUpItem.setVisible(false);
        } else {
            volumeItem.expandActionView();
        }
    }

    protected final int randomCheerIndex() {
        // Rounding random times 5 gives 0 to 5, with 0 and 5 each half as likely as 1 to 4,
        // because each end covers only half a unit.
        return (int) Math.round(Math.random() * 5);
    }

    protected final int randomMotivationIndex() {
        // The same rounding with 9 gives 0 to 9 with the ends half as likely; registerPush uses it
        // for the motivation cue.
        return (int) Math.round(Math.random() * 9);
    }

    protected ImageView createPauseArrow() {
        // Builds a detached arrow view with 4 dp side margins, sized for a LinearLayout parent.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.arrow_pause);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = PushUpUtils.dpToPx(this, 4.0F);
        layoutParams.rightMargin = PushUpUtils.dpToPx(this, 4.0F);

        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the press and the release of the menu key are consumed, so neither reaches the
        // default handling and the options stay reachable only through the toolbar.
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        if (keyCode == KeyEvent.KEYCODE_MENU && (action == KeyEvent.ACTION_UP || action == KeyEvent.ACTION_DOWN)) {
            //the original menu button press event is ignored completely
            return true;
        }

        //all other events are passed to the next handler method
        return super.dispatchKeyEvent(event);
    }
}
