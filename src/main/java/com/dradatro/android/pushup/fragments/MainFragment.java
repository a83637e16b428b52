/*
 * Home screen of a push-up training app. It fills its labels from PushUpDatabaseHelper: the
 * record, training-day progress, the next session's sets, the expected completion date, and the
 * push-ups done and still to go. onDataUpdated only does this while an activity is attached and
 * the static isVisible flag, set in onCreateView and cleared in onDestroyView, is true. onResume
 * reads one-shot flags from the main view model (motivation number, new record, session aborted).
 * For each flag it swaps the next-training panel for a message panel after one second, then
 * dismisses the message ten seconds later through onClick. After the first global layout it runs a
 * voice-feedback check, which can offer a language download or update in a dialog.
 */
package com.dradatro.android.pushup.fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.layout.CustomDialog;
import com.dradatro.android.common.ui.layout.CustomDialog.DialogClickListener;
import com.dradatro.android.common.ui.layout.CustomDialog.DialogNegativeCallback;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.ui.view.popup.ActionItem;
import com.dradatro.android.common.ui.view.popup.ActionListener;
import com.dradatro.android.common.ui.view.popup.ActionPopup;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.StorageUtils;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.common.voicefeedback.VoiceFeedbackDownloadManager;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.activities.SettingsActivity;
import com.dradatro.android.pushup.activities.TrainingDayChooseActivity;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;
import com.dradatro.android.pushup.database.PreferenceEnums;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.events.EventMethod;
import com.dradatro.android.pushup.events.ui.SessionAbortedEvent;
import com.dradatro.android.pushup.events.voiceFeedback.CongratulationsRecordSpeakEvent;
import com.dradatro.android.pushup.events.voiceFeedback.MotivationEvent;
import com.dradatro.android.pushup.settings.NotificationSettingsFragment;
import com.dradatro.android.pushup.helpers.DateFormatUtils;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.helpers.TrackingHelper;
import com.dradatro.android.pushup.model.StageDay;
import com.dradatro.android.pushup.model.TrainingLevel;
import com.dradatro.android.pushup.pro.ProAppConfig;
import com.dradatro.android.pushup.viewmodel.PushUpAppSettings;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class MainFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Static, so it is shared by every instance. Once any instance has run the voice-feedback
     * check after its first layout, later instances don't register the layout listener, and the
     * check is not repeated while the class stays loaded.
     */
    private static boolean layoutDone = false;
    private TextView trainingDayDescText, trainingDayText, recordText, recordDescText, nextTrainingDateText, nextTrainingSetsText,
            completedByText, pushUpsDoneText, pushUpsToGoText, nextTrainingSetsSumText, nextTrainingTotalText, trainingDayAmountText,
            motivationTitle, motivationText;
    private ProgressBar trainingProgressBar;
    private PushUpDatabaseHelper trainingManager;
    private ImageView levelStar, nextLevelStar;
    private RelativeLayout motivationLayout;
    private View container, nextTrainingLayout, overflowAnchor;
    private Button tryRecordButton;
    /**
     * Holds the result of startTracking in onCreateView. isLowDensity combines it with the screen
     * density, so it must be set before bindViews runs.
     */
    private boolean bannerShown = false;
    private Button motivationButton;
    private ActionPopup overflowMenu;
    /**
     * Static flag that is true from onCreateView until onDestroyView of an instance. onDataUpdated
     * returns at once while it is false.
     */
    private static boolean isVisible = false;

    /**
     * When a view is already showing, onDataUpdated is called on the new instance. It still makes
     * its own getActivity and isVisible checks before touching any view.
     */
    public static MainFragment newInstance()
    {
        MainFragment mainFragment = new MainFragment();
        if(isVisible)
        {
            mainFragment.onDataUpdated();
        }
        return mainFragment;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Uses the application context so the helper instance does not hold on to the activity.
        trainingManager = PushUpDatabaseHelper.getInstance(getActivity().getApplicationContext());

        FitnessAppConfiguration config = (FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        // Must come before bindViews, because bindViews calls isLowDensity, which reads
        // bannerShown.
        bannerShown = startTracking(view, config.getAdIdMainScreenBanner());

        // Fills every view field. The typeface calls below and the click setup further down would
        // hit null fields if this ran later.
        bindViews(view);

        Typeface typeface = PushUpUtils.getAppTypeface(getActivity().getApplicationContext());
        recordText.setTypeface(typeface);
        recordDescText.setTypeface(typeface);
        trainingDayText.setTypeface(typeface);
        trainingDayDescText.setTypeface(typeface);
        trainingDayAmountText.setTypeface(typeface);
        completedByText.setTypeface(typeface);
        pushUpsDoneText.setTypeface(typeface);
        pushUpsToGoText.setTypeface(typeface);
        formatFirstUnit(view, R.id.fragment_main_replace_1);
        formatFirstUnit(view, R.id.fragment_main_replace_2);
        formatFirstUnit(view, R.id.fragment_main_replace_3);
        // The listener fires after a layout pass, when the views exist on screen. It removes
        // itself on its first call, so the voice check runs once per registration.
        if (!layoutDone)
        {
            view.findViewById(R.id.main_img_traininglvl_star).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout()
                {
                    // removeOnGlobalLayoutListener exists only from Jelly Bean; older platforms
                    // use the deprecated removeGlobalOnLayoutListener, which does the same.
                    if (CommonUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
                        motivationLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        motivationLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    checkVoiceFeedbackDownload();
                    // Set only after the check has run, so a view destroyed before its first
                    // layout leaves the next instance to register the listener again.
                    layoutDone = true;
                }
            });
        }
        // On low-density screens with a banner the dismiss button is hidden and the whole message
        // panel takes the click. Otherwise the button does. onClick handles both ids the same way.
        if (isLowDensity())
        {
            motivationButton.setVisibility(View.GONE);
            motivationLayout.setClickable(true);
            motivationLayout.setOnClickListener(this);
        }
        else
            motivationButton.setOnClickListener(this);
        // Set before registering for events, so onDataUpdated can update this view from now on.
        isVisible = true;
        registerEvents();
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared together with unregistering, so the EventManager stops calling this instance and
        // onDataUpdated stops writing to views that are gone.
        isVisible = false;
        unregisterEvents();
    }

    private void registerEvents()
    {
        // Matches the SESSION_ABORTED event name to SessionAbortedEvent. unregisterEvents removes
        // it by the same class.
        EventManager.getInstance().registerObserver(this, EventMethod.SESSION_ABORTED.getName(), SessionAbortedEvent.class);
    }

    private void unregisterEvents()
    {
        EventManager.getInstance().unregisterObserver(this, SessionAbortedEvent.class);
    }

    // Invoked through the EventManager for SESSION_ABORTED events
    protected void onSessionAborted(SessionAbortedEvent event)
    {
        // Only records the abort in the shared view model. The message is shown by the next
        // onResume, which reads the flag and clears it.
        if(event != null)
        {
            PushUpViewModel.getInstance().getMainViewModel().setSessionAborted(true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only numbers 0 to 5 are shown. They select the string resource motivation_N. After
        // showing, the number is reset to -1 so the message appears once. Example: 3 shows
        // motivation_3, fires MotivationEvent(3) and stores -1.
        int motivationNumber = PushUpViewModel.getInstance().getMainViewModel().getMotivationNumber();
        if (motivationNumber >= 0 && motivationNumber < 6)
        {
            showMotivation(motivationNumber);
            EventManager.getInstance().fire(new MotivationEvent(motivationNumber));
            PushUpViewModel.getInstance().getMainViewModel().setMotivationNumber(-1);
        }
        // Each flag is cleared right after it is handled, so returning to the screen does not
        // repeat the message. If several flags are set, all three methods write the same two text
        // views: with a new record and an abort both pending, the abort texts are the ones left
        // showing.
        if (PushUpViewModel.getInstance().getMainViewModel().isNewRecord())
        {
            showNewRecord();
            PushUpViewModel.getInstance().getMainViewModel().setNewRecord(false);
            EventManager.getInstance().fire(new CongratulationsRecordSpeakEvent());
        }
        if(PushUpViewModel.getInstance().getMainViewModel().isSessionAborted())
        {
            showSessionAborted();
            PushUpViewModel.getInstance().getMainViewModel().setSessionAborted(false);
        }
    }

    private void showMotivation(int motivationNumber)
    {
        motivationTitle.setText(R.string.dialog_lite_title);
        // getIdentifier looks the string up by name at runtime. The 0 to 5 check in onResume
        // limits N to names that must exist as string resources.
        motivationText.setText(getResources().getIdentifier("motivation_" + motivationNumber, "string", getActivity().getPackageName()));
        // The one-second delay runs on the container view's message queue before the panel
        // cross-fade starts.
        container.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                showMotivationPanel();
            }
        }, 1000);
        // Schedules the dismissal ten seconds from now. With the one-second show delay, the
        // message stays up for about nine seconds.
        scheduleAutoAdvance();
    }

    private void showNewRecord()
    {
        motivationTitle.setText(R.string.dialog_lite_title);
        motivationText.setText(R.string.congratulations_new_record);
        container.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                showMotivationPanel();
            }
        }, 1000);
        scheduleAutoAdvance();
    }

    private void showSessionAborted()
    {
        motivationTitle.setText(R.string.training_canceled_title);
        motivationText.setText(R.string.training_canceled);
        container.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                showMotivationPanel();
            }
        }, 1000);
        scheduleAutoAdvance();
    }

    /**
     * Calls onClick directly with the view that matches the current layout mode, so the dismiss
     * path is the same as a user tap. If the user has already dismissed the panel, onClick finds
     * it invisible and does nothing.
     */
    private void scheduleAutoAdvance()
    {
        final View anchor = isLowDensity() ? motivationLayout : motivationButton;
        anchor.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                onClick(anchor);
            }
        }, 10000);
    }

    private boolean isLowDensity()
    {
        // True only with a banner shown and a density of at most DENSITY_HIGH (240 dpi). Example:
        // a 240 dpi screen with a banner gives true; a 320 dpi screen, or any screen without a
        // banner, gives false.
        return bannerShown && getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH;
    }

    private void bindViews(View view)
    {
        trainingDayText = (TextView) view.findViewById(R.id.main_txt_training_day);
        trainingDayDescText = (TextView) view.findViewById(R.id.main_txt_training_day_desc);
        recordDescText = (TextView) view.findViewById(R.id.main_txt_record_desc);
        recordText = (TextView) view.findViewById(R.id.main_txt_record);
        trainingDayAmountText = (TextView) view.findViewById(R.id.main_txt_training_day_amount);
        trainingProgressBar = (ProgressBar) view.findViewById(R.id.main_prb_training);
        nextTrainingDateText = (TextView) view.findViewById(R.id.main_txt_next_training_date);
        nextTrainingSetsText = (TextView) view.findViewById(R.id.main_txt_next_training_sets);
        nextTrainingSetsSumText = (TextView) view.findViewById(R.id.main_txt_next_training_sets_sum);
        nextTrainingTotalText = (TextView) view.findViewById(R.id.main_txt_next_training_total_push_ups);
        container = view.findViewById(R.id.main_ll_container);
        motivationLayout = (RelativeLayout) view.findViewById(R.id.main_rl_motivation);
        nextTrainingLayout = view.findViewById(R.id.main_rl_next_training);
        motivationButton = (Button) view.findViewById(R.id.main_btn_motivation);
        motivationTitle = (TextView) view.findViewById(R.id.main_txt_motivation_title);
        motivationText = (TextView) view.findViewById(R.id.main_txt_motivation);
        completedByText = (TextView) view.findViewById(R.id.main_txt_completed_by);
        pushUpsDoneText = (TextView) view.findViewById(R.id.main_txt_pushups_done);
        pushUpsToGoText = (TextView) view.findViewById(R.id.main_txt_pushups_to_go);
        levelStar = (ImageView) view.findViewById(R.id.main_img_traininglvl_star);
        nextLevelStar = (ImageView) view.findViewById(R.id.main_img_traininglvl_star_next);
        // The compact layout hides the separate total row and shows the "(N)" sum beside the sets
        // instead. onDataUpdated fills both texts, so either layout shows the value.
        if(isLowDensity())
        {
            view.findViewById(R.id.main_ll_next_training_total).setVisibility(View.GONE);
            nextTrainingSetsSumText.setVisibility(View.VISIBLE);
        }
        tryRecordButton = (Button)view.findViewById(R.id.try_record_button);
        tryRecordButton.setText(R.string.try_record_pro);
        
        overflowAnchor = view.findViewById(R.id.main_spinner_overflow);
    }

    /**
     * Builds a new popup each time it is called. onDataUpdated calls it only when an active stage
     * day exists. The order of addItem calls fixes the positions that menuListener switches on: 0
     * is notifications, 1 is the training-day chooser.
     */
    private void setupOverflowMenu() {
        overflowMenu = new ActionPopup.Builder(getActivity())
        .setAnchor(overflowAnchor)
        .setCancelable(true)
        .setListener(menuListener)
        .build();
        
        boolean isPro = ProAppConfig.getInstance().isPro();
        
        // Non-pro users see a " [PRO]" suffix. Picking the item then opens the pro app's market
        // page instead of the settings.
        overflowMenu.addItem(getString(R.string.settings_notification) + (isPro ? "" : " [PRO]"));
        overflowMenu.addItem(getString(R.string.settings_entry_point));
        
        overflowAnchor.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                overflowMenu.show();
            }
        });
    }
    
    /**
     * Position 0 either opens the pro market URL or, for pro users, opens SettingsActivity with
     * the "showFragment" extra set to NotificationSettingsFragment's class name and tracks
     * "main_reminder". Position 1 opens TrainingDayChooseActivity and tracks
     * "training_day_chooser". Other positions do nothing.
     */
    private final ActionListener menuListener = new ActionListener() {
        @Override
        public void onItemClick(int position, Object actionId, ActionItem item) {
            switch (position) {
            case 0:
                if (!ProAppConfig.getInstance().isPro()) {
                    CommonUtils.openUrl(getActivity(), ProAppConfig.getInstance().getProAppMarketUrl());
                } else {
                    Intent intent = new Intent(getActivity().getApplicationContext(), SettingsActivity.class);
                    intent.putExtra("showFragment", NotificationSettingsFragment.class.getName());
                    MainFragment.this.startActivity(intent);
                    
                    TrackingHelper.getInstance().trackEvent(getActivity(), "main_reminder");
                }
                
                break;
                
            case 1:
                Intent intent = new Intent(getActivity().getApplicationContext(), TrainingDayChooseActivity.class);
                MainFragment.this.startActivity(intent);
                
                TrackingHelper.getInstance().trackEvent(getActivity(), "training_day_chooser");
                
                break;
            }
            
        }
    };

    @Override
    public void onDataUpdated()
    {
        // Covers calls that come before the fragment is attached or while no main view is showing.
        if(getActivity() == null || !isVisible)
        {
            return;
        }
        // Fetches the helper lazily in case this runs on an instance whose onCreateView has not
        // set it.
        if(trainingManager == null)
        {
            trainingManager = PushUpDatabaseHelper.getInstance(getActivity().getApplicationContext());
        }
        int activeStageId = trainingManager.getActiveStageId();
        // An id below 1 means no stage is active. The first level of the active plan is picked and
        // stored. If no plan is active, getMinimumSets stands in for the plan id.
        // getStagesOfPlan must then return at least one level.
        if(activeStageId < 1)
        {
            int planId = trainingManager.getActivePlanId();
            if(planId < 1)
            {
                planId = ProAppConfig.getInstance().getMinimumSets();
            }
            List<TrainingLevel> trainingLevels = trainingManager.getStagesOfPlan(planId);
            activeStageId = trainingLevels.get(0).getStageId();
            // Stores the chosen plan and level, so the next call reads a valid active stage id and
            // skips this block.
            trainingManager.activateTrainingPlan(planId, activeStageId, 1);
        }

        // The day count of the active level is both the progress bar maximum and the total-days
        // label.
        int totalTrainingDays = trainingManager.getStageDayCount(activeStageId);
        int record = trainingManager.getBestPushupsWithGamification(getActivity());

        int stagesInPlan = trainingManager.getStageCountForPlan(trainingManager.getActivePlanId());
        TrainingLevel curTrainingLevel = trainingManager.getStage(activeStageId);
        // The level number picks the star images: level 1 shows the stored image plus star_level_2
        // as next; the last level shows the stored image plus level_finish. Any level in between
        // shows fixed star_level_2 and star_level_3. Example: in a plan with one level, level 1
        // matches the first branch, so level_finish is not shown.
        int orderNr = curTrainingLevel.getLevelNumber();
        
        StageDay curTrainingDay = null;
        
        trainingProgressBar.setMax(totalTrainingDays);

        recordText.setText(String.valueOf(record));
        trainingDayAmountText.setText(String.valueOf(totalTrainingDays));
        String starName = trainingManager.getStageImageName(curTrainingLevel.getStageId(), PreferenceEnums.WorkoutStage.MAIN_PROGRESS);

        if (orderNr == 1)
        {
            if (starName != null)
            {
                // getIdentifier resolves the drawable name stored in the database to a resource id
                // at runtime.
                int starId = getResources().getIdentifier(starName, "drawable", getActivity().getPackageName());
                nextLevelStar.setImageResource(R.drawable.star_level_2);
                levelStar.setImageResource(starId);
            }
        }
        else if(orderNr == stagesInPlan)
        {
            if (starName != null)
            {
                int starId = getResources().getIdentifier(starName, "drawable", getActivity().getPackageName());
                nextLevelStar.setImageResource(R.drawable.level_finish);
                levelStar.setImageResource(starId);
            }
        }
        else
        {
            if (starName != null)
            {
                nextLevelStar.setImageResource(R.drawable.star_level_3);
                levelStar.setImageResource(R.drawable.star_level_2);
            }
        }
        
        // An upgraded level or a finished plan shows the bar full and dashes for the next session.
        // The completion date is the last session of the active day, or "-" if none is stored, and
        // 0 push-ups remain.
        if (PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().isStageUpgraded()
                || PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().isTrainingPlanCompleted())
        {
            trainingDayText.setText(String.valueOf(totalTrainingDays));
            trainingProgressBar.setProgress(totalTrainingDays);

            nextTrainingDateText.setText("-");
            nextTrainingSetsText.setText("-");
            nextTrainingSetsSumText.setText("-");
            nextTrainingTotalText.setText("-");
            
            curTrainingDay = trainingManager.getActiveStageDay();
            if(curTrainingDay != null)
            {
                Calendar cal = trainingManager.getLastSessionDate(curTrainingDay.getId());
                int pushUpsDone = trainingManager.getStageSumUpTo(activeStageId, curTrainingDay.getDayNr());
                if(cal != null)
                {
                    completedByText.setText(DateFormatUtils.formatDateLong(cal.getTime()));
                }
                else
                {
                    completedByText.setText("-"); 
                }
                pushUpsDoneText.setText(String.valueOf(pushUpsDone));

                pushUpsToGoText.setText(String.valueOf(0));
            }
            else
            {
                pushUpsDoneText.setText("-");

                pushUpsToGoText.setText("-");

                completedByText.setText("-");
            }
        }
        else
        {
            Calendar completionDate = GregorianCalendar.getInstance();
            curTrainingDay = trainingManager.getActiveStageDay();
            if (curTrainingDay != null)
            {
                // The day before the active one is the last finished day. Example: the active day
                // is 4, so day 3 gives the day label and progress. The completion date is today
                // plus the remaining days counted from day 3. On day 1 the lookup is for day 0;
                // when it returns null, 0 is shown.
                int curTrainingDayNumber = curTrainingDay.getDayNr() - 1;
                StageDay doneTrainingDay = trainingManager.getStageDay(activeStageId, curTrainingDayNumber);
                int remainingDays = trainingManager.getRemainingDays(activeStageId, curTrainingDayNumber);
                completionDate.add(Calendar.DAY_OF_MONTH, remainingDays);
                if (doneTrainingDay != null)
                {
                    trainingDayText.setText(String.valueOf(doneTrainingDay.getDayNr()));
                    trainingProgressBar.setProgress(doneTrainingDay.getDayNr());
                }
                else
                {
                    trainingDayText.setText(String.valueOf(0));
                    trainingProgressBar.setProgress(0);
                }

                // The next training date comes from PushUpUtils and is formatted as a day label,
                // separately from the completion date.
                Calendar nextDate = PushUpUtils.getNextTrainingDay(trainingManager);

                nextTrainingDateText.setText(DateFormatUtils.formatDayLabel(getActivity(), nextDate.getTime()));

                nextTrainingSetsText.setText(curTrainingDay.buildSetsString());

                // The same total goes into the bracketed compact label and into the plain total
                // label. bindViews decides which of the two is visible.
                nextTrainingSetsSumText.setText("(" + String.valueOf(curTrainingDay.getTotalSetValue()) + ")");
                nextTrainingTotalText.setText(String.valueOf(curTrainingDay.getTotalSetValue()));

                // Both sums are split at the last finished day, so the done and to-go counts use
                // the same boundary as the progress bar.
                int remainingPushUps = trainingManager.getStageSumAfter(activeStageId, curTrainingDayNumber);
                int pushUpsDone = trainingManager.getStageSumUpTo(activeStageId, curTrainingDayNumber);

                completedByText.setText(DateFormatUtils.formatDateLong(completionDate.getTime()));
                pushUpsDoneText.setText(String.valueOf(pushUpsDone));
                pushUpsToGoText.setText(String.valueOf(remainingPushUps));

                setupOverflowMenu();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v == null)
            return;
        switch (v.getId())
        {
            case R.id.main_rl_motivation:
            case R.id.main_btn_motivation:
                // Fades the message panel out, then makes it invisible and fades the next-training
                // panel in from transparent. The visibility check keeps a second tap, or the
                // auto-dismiss after a manual tap, from running the animation again.
                if(motivationLayout.getVisibility() == View.VISIBLE)
                {
                    motivationLayout.animate().alpha(0.0f).withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            motivationLayout.setVisibility(View.INVISIBLE);
                            nextTrainingLayout.setVisibility(View.VISIBLE);
                            nextTrainingLayout.setAlpha(0.0f);
                            nextTrainingLayout.animate().alpha(1.0f);
                        }
                    });
                }
                break;
        }
    }

    /**
     * The reverse of the dismissal in onClick: next-training fades out, then the message panel is
     * made visible at zero alpha and fades in.
     */
    private void showMotivationPanel()
    {
        nextTrainingLayout.animate().alpha(0.0f).withEndAction(new Runnable()
        {
            @Override
            public void run()
            {
                nextTrainingLayout.setVisibility(View.INVISIBLE);
                motivationLayout.setVisibility(View.VISIBLE);
                motivationLayout.setAlpha(0.0f);
                motivationLayout.animate().alpha(1.0f);
            }
        });
    }

    private void checkVoiceFeedbackDownload()
    {
        // When voice feedback is not allowed, the initial download is marked done so the app does
        // not offer it later.
        if(!ProAppConfig.getInstance().isVoiceFeedbackAllowed())
        {
            PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().voiceFeedbackInitialDownload.set(true);
            finishVoiceSetup();
        }
        else
        {
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A download is considered only with an active or connecting network and external
            // storage available. Otherwise the check ends without changing any flag, so it can run
            // again in a later process.
            if(connManager != null && connManager.getActiveNetworkInfo() != null &&
                    connManager.getActiveNetworkInfo().isConnectedOrConnecting() && StorageUtils.isExternalStorageAvailable())
            {
                // connected
                if(PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().voiceFeedbackInitialDownload.get())
                {
                    checkVoiceFeedbackUpdate();
                }
                else
                {
                    // The flag is set before the dialog can be shown, so the initial download is
                    // offered only once even if the user cancels it.
                    PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().voiceFeedbackInitialDownload.set(true);

                    // Looks up the voice language matching the device language. No match ends
                    // setup; an installed language goes on to the update check; otherwise the
                    // download is offered.
                    VoiceFeedbackLanguageInfo languageInfo = PushUpViewModel.getInstance().getSettingsViewModel()
                            .getVoiceFeedbackSettings().getLanguageInfo(Locale.getDefault().getLanguage(), 0);
                    if (languageInfo == null)
                        finishVoiceSetup();
                    else if (languageInfo.isAvailable.get())
                        checkVoiceFeedbackUpdate();
                    else
                        showVoiceDownloadDialog(languageInfo);

                }
            }
            else
            {
                finishVoiceSetup();
            }
        }
    }

    private void checkVoiceFeedbackUpdate()
    {
        PushUpAppSettings appSettings = PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings();
        // The flag is set to true before checking, so while it stays true later calls return
        // without checking or calling finishVoiceSetup. The update dialog appears only when the
        // selected language reports an update.
        if(!appSettings.voiceFeedbackUpdateAvailable.get())
        {
            appSettings.voiceFeedbackUpdateAvailable.set(true);
            VoiceFeedbackLanguageInfo updateLanguageInfo = PushUpViewModel.getInstance().getSettingsViewModel()
                    .getVoiceFeedbackSettings().selectedLanguageInfo.get();
            if (updateLanguageInfo != null && updateLanguageInfo.isUpdateAvailable())
                showVoiceDownloadDialog(updateLanguageInfo);
            else
                finishVoiceSetup();
        }
    }

    private void showVoiceDownloadDialog(final VoiceFeedbackLanguageInfo languageInfo)
    {
        final DialogClickListener posListener = new DialogClickListener()
        {
            @Override
            public void onClick(CustomDialog customDialog)
            {
                DialogUtils.dismissDialog(getActivity(), customDialog);
                // The application context is captured now because the download callback may run
                // after the fragment is detached, when getActivity could return null.
                final Context appContext = getActivity().getApplicationContext();

                VoiceFeedbackDownloadManager voiceFeedbackDownloadManager = new VoiceFeedbackDownloadManager(getActivity(), new WebServiceCallback()
                {
                    @Override
                    public void onSuccess(int i, Object o)
                    {
                        // On success the language is marked available at its current version, made
                        // the selected language and saved to the cache.
                        languageInfo.isAvailable.set(true);
                        languageInfo.version.set(languageInfo.getCurrentVersionOfLanguage());
                        PushUpViewModel.getInstance().getSettingsViewModel().getVoiceFeedbackSettings().selectedLanguageId.set(languageInfo.getId());
                        FitnessAppCache.getInstance(appContext).saveVoiceFeedbackLanguage(languageInfo);
                        finishVoiceSetup();
                    }

                    @Override
                    public void onError(final int errorCode, Exception e, String s)
                    {
                        // The error can arrive off the main thread, so the dialog is posted to the
                        // UI thread, and getActivity is checked again when the posted code runs.
                        if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (getActivity() == null)
                                    return;
                                final DialogClickListener posListener = new DialogClickListener()
                                {
                                    @Override
                                    public void onClick(CustomDialog customDialog)
                                    {
                                        DialogUtils.dismissDialog(getActivity(), customDialog);
                                        finishVoiceSetup();
                                    }
                                };
                                // Only codes -1, -2 and -4 show an error dialog, each ending setup
                                // when dismissed. Any other code shows nothing and only logs.
                                switch(errorCode)
                                {
                                    case -1:
                                        //internet connection lost
                                        DialogUtils.showDialog(getActivity(), DialogUtils.createDialog(getActivity(), getString(R.string.error_voice_download_title),
                                                getString(R.string.network_error), getString(R.string.ok), posListener));
                                        break;
                                    case -2:
                                        //download error
                                        DialogUtils.showDialog(getActivity(), DialogUtils.createDialog(getActivity(), getString(R.string.error_voice_download_title),
                                                getString(R.string.error_voice_download), getString(R.string.ok), posListener));

                                        break;
                                    case -4:
                                        //no permission to write data
                                        DialogUtils.showDialog(getActivity(), DialogUtils.createDialog(getActivity(), getString(R.string.error_voice_download_title),
                                                getString(R.string.sd_not_writable), getString(R.string.ok), posListener));
                                        break;
                                }
                            }
                        });
                        AppLog.error("acmeFitnessApps", "MainActivity::onPostCreate, error while downloading language");
                    }
                });
                // Starts the download of the language's current version. The result comes back
                // through the callback above.
                voiceFeedbackDownloadManager.downloadLanguage(languageInfo.language.get(), languageInfo.getCurrentVersionOfLanguage(),
                        1, "android-pushup", null , languageInfo.getSystemName());
            }
        };
        final DialogNegativeCallback negativeCallback = new DialogNegativeCallback()
        {
            @Override
            public void onNegativeClick(CustomDialog customDialog)
            {
                DialogUtils.dismissDialog(getActivity(), customDialog);
                finishVoiceSetup();
            }
        };

        String text;

        // The same dialog serves both cases. Only the message text differs, depending on whether
        // the language reports an update, and it includes the language's long name.
        if(languageInfo.isUpdateAvailable())
            text = getString(R.string.voice_download_update_available, languageInfo.getLanguageLongFormat(getActivity()));
        else
            text = getString(R.string.initial_voice_download, languageInfo.getLanguageLongFormat(getActivity()));

        Dialog dialog = DialogUtils.createDialog(getActivity(), getString(R.string.initial_voice_download_title),
                text, getString(R.string.ok), posListener,
                getString(R.string.cancel), negativeCallback);

        DialogUtils.showDialog(getActivity(), dialog);
    }

    private void finishVoiceSetup()
    {
    }

}
