/*
 * Static helpers for the training screens of the fitness app, mostly driven by the project
 * configuration held by ApplicationStatus and the settings in the PushUpViewModel singleton. A
 * flavor string picks the landscape or portrait activity classes. Other helpers set up the banner
 * ad slot, compute calories, check whether voice feedback is available, and build sport names from
 * a plurals resource. The remaining ones compute the next training date from stage-day data in
 * PushUpDatabaseHelper, derive a short month date format, schedule reminders with optional
 * calendar entries, and pick gamification titles and icons by app branch.
 */
package com.dradatro.android.pushup.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.ads.manager.AdBannerManager;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.notification.CalendarEventWriter;
import com.dradatro.android.common.notification.NotificationScheduler;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.StorageUtils;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.activities.BaseTrainingActivity;
import com.dradatro.android.pushup.activities.FitnessAppLoginActivity;
import com.dradatro.android.pushup.activities.MainActivity;
import com.dradatro.android.pushup.activities.PushUpRecordActivity;
import com.dradatro.android.pushup.activities.PushUpRecordActivityLandscape;
import com.dradatro.android.pushup.activities.PushUpRecordActivityPortrait;
import com.dradatro.android.pushup.activities.PushUpTrainingActivity;
import com.dradatro.android.pushup.activities.PushUpTrainingActivityLandscape;
import com.dradatro.android.pushup.activities.PushUpTrainingActivityPortrait;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.model.StageDay;
import com.dradatro.android.pushup.pro.ProAppConfig;
import com.dradatro.android.pushup.viewmodel.NotificationSettings;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class PushUpUtils extends CommonUtils {
    /**
     * Any type other than RECORD or TRAINING starts no activity.
     */
    public static void startActivityForMode(Activity activity, MainActivity.PushUpType pushUpType) {
        if (pushUpType == MainActivity.PushUpType.RECORD) {
            activity.startActivity(new Intent(activity.getApplicationContext(), getRecordActivityClass(activity)));
        } else if (pushUpType == MainActivity.PushUpType.TRAINING) {
            activity.startActivity(new Intent(activity.getApplicationContext(), getTrainingActivityClass(activity)));
        }
    }

    /**
     * Only the exact value landscape selects the landscape class; any other value gives the
     * portrait one.
     */
    public static Class<? extends BaseTrainingActivity> getRecordActivityClass(Context context) {
        return context.getString(R.string.flavor_training_record_orientation).equals("landscape") ? PushUpRecordActivityLandscape.class : PushUpRecordActivityPortrait.class;
    }

    public static Class<? extends BaseTrainingActivity> getTrainingActivityClass(Context context) {
        return context.getString(R.string.flavor_training_record_orientation).equals("landscape") ? PushUpTrainingActivityLandscape.class : PushUpTrainingActivityPortrait.class;
    }

    /**
     * Returns null when there is no content view, no ad_space container, the no-ads feature is on,
     * or setup throws. Otherwise it returns the banner manager after starting the ad load.
     */
    public static AdBannerManager initAd(View contentViewFromParent, Activity activity, String adUnitId) {
        AdBannerManager adMobBannerView = null;
        if (contentViewFromParent != null) {
            try {
                ViewGroup adContainer = (ViewGroup) contentViewFromParent.findViewById(R.id.ad_space);
                if (adContainer == null) {
                    return null;
                }
                if (((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).isNoAdsFeatureAvailable()) {
                    // 8 is View.GONE, so the slot takes no space when ads are off; 0 below is
                    // View.VISIBLE.
                    adContainer.setVisibility(8);
                } else {
                    adContainer.setVisibility(0);
                    adMobBannerView = new AdMobBannerView(adContainer, activity, new AdMobBannerView.AdUnit(adUnitId));
                    adMobBannerView.loadAd();
                }
            } catch (Throwable e) {
                Log.w("dradatroFitnessApps", "initAd", e);
                adMobBannerView = null;
            }
        }
        return adMobBannerView;
    }

    /**
     * Multiplies the configured factor by the repetitions and rounds to the nearest whole number;
     * a factor of 0.5 and 25 repetitions give 12.5, which rounds to 13.
     */
    public static int computeCalories(int pushups) {
        return Math.round(((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getCaloriesComputationFactor() * ((float) pushups));
    }

    /**
     * Calories are 0.06 times the user's weight per minute: 70 weight units over 1,800,000 ms (30
     * minutes) give 0.06 * 70 * 30 = 126.
     */
    public static int computeCaloriesForDuration(long durationInMilliSeconds) {
        return Math.round((0.06f * PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().weight.get().floatValue()) * (((float) durationInMilliSeconds) / 60000.0f));
    }

    public static int getSportType() {
        return ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getSportType();
    }

    /**
     * Voice feedback needs a non-null language marked available. It must also be built in or have
     * a usable audio directory named after its system name under the app's files path.
     */
    public static boolean isVoiceFeedbackAvailable(Context context, VoiceFeedbackLanguageInfo languageInfo) {
        boolean available = false;
        if (languageInfo != null && languageInfo.isAvailable.get().booleanValue()) {
            boolean exists = StorageUtils.isUsableDirectory(StorageUtils.getFilesPath(context) + File.separator + "audio" + File.separator + File.separator + languageInfo.getSystemName(), true);
            if (languageInfo.isBuiltIn.get().booleanValue() || exists) {
                available = true;
            }
            return available;
        }
        return false;
    }

    public static Typeface getAppTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/ChaletComprime-CologneEight.otf");
    }

    /**
     * Pro users pass every stage; otherwise only stage ids up to the lite stage count pass, so
     * with a count of 2, stages 1 and 2 pass and 3 does not.
     */
    public static boolean isWithinFreeLimit(int stageId) {
        return ProAppConfig.getInstance().isPro() || stageId <= ProAppConfig.getInstance().getNumberOfTrainingStagesInLite();
    }

    /**
     * Upper-cases only the first character; charAt(0) throws on an empty plural string.
     */
    public static String getCapitalizedSportTypeName(Context context, int number) {
        String quantityString = getSportTypeQuantityString(context, number);
        return Character.toUpperCase(quantityString.charAt(0)) + quantityString.substring(1);
    }

    public static String getUppercaseSportTypeName(Context context, int number) {
        return getSportTypeQuantityString(context, number).toUpperCase();
    }

    /**
     * The plurals resource id comes from the configuration, and the number picks the singular or
     * plural form.
     */
    public static String getSportTypeQuantityString(Context context, int number) {
        return context.getResources().getQuantityString(((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getPluralsSportTypeStringId(), number);
    }

    /**
     * Returns the current time unless the previous day of the active stage has a session whose
     * last date, plus that day's nextTraining days, is still in the future. No active stage day,
     * or a manual override for the active day, also gives the current time.
     */
    public static Calendar getNextTrainingDay(PushUpDatabaseHelper dbHelper) {
        Calendar nextTrainingDate = Calendar.getInstance();
        StageDay activeStageDay = dbHelper.getActiveStageDay();
        if (activeStageDay != null) {
            int overrideDayId = PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().trainingDayOverrideDayId.get().intValue();
            if (overrideDayId == activeStageDay.getId()) {
                nextTrainingDate = Calendar.getInstance();
            } else {
                Calendar dayOfTheDayPreviousToTheCurrentTrainingDay = null;
                // The rest interval is taken from the day before the active one, found by day
                // number minus one within the same stage.
                StageDay stageDay = dbHelper.getStageDay(activeStageDay.getStageId(), activeStageDay.getDayNr() - 1);
                if (stageDay != null) {
                    dayOfTheDayPreviousToTheCurrentTrainingDay = dbHelper.getLastSessionDate(stageDay.getId());
                    if (dayOfTheDayPreviousToTheCurrentTrainingDay != null) {
                        // Field 6 is Calendar.DAY_OF_YEAR: a last session on the 10th with
                        // nextTraining 2 gives the 12th, keeping the session's time of day.
                        dayOfTheDayPreviousToTheCurrentTrainingDay.add(6, stageDay.getNextTraining());
                        // A due date at or before now is dropped, so an overdue training falls
                        // back to the current time.
                        if (!dayOfTheDayPreviousToTheCurrentTrainingDay.after(Calendar.getInstance())) {
                            dayOfTheDayPreviousToTheCurrentTrainingDay = null;
                        }
                    }
                }
                if (dayOfTheDayPreviousToTheCurrentTrainingDay != null) {
                    nextTrainingDate = dayOfTheDayPreviousToTheCurrentTrainingDay;
                }
            }
        }
        return nextTrainingDate;
    }

    /**
     * Starts from the default locale's medium date pattern (style 2), removes the year part and
     * forces an abbreviated month name.
     */
    public static SimpleDateFormat getShortMonthDateFormat() {
        SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getDateInstance(2);
        String pattern = format.toPattern();
        int y = pattern.lastIndexOf("y");
        int m = pattern.lastIndexOf("M");
        String onlyDate = "";
        int i = 0;
        // When the year comes last, the loop walks back from the last y and counts characters
        // until it meets an M or d. For MMM d, y it counts y, space and comma, so three characters
        // are cut and MMM d remains.
        if (y > m) {
            int start = 0;
            while (y > 0 && pattern.charAt(y) != 'M' && pattern.charAt(y) != 'd') {
                start++;
                y--;
            }
            onlyDate = pattern.substring(0, pattern.length() - start);
        } else {
            // When the year comes first, everything before the first M or d is dropped: y. MM. dd.
            // becomes MM. dd. and then MMM. d. after the replacements below.
            while (i < pattern.length() - 1 && pattern.charAt(i) != 'M' && pattern.charAt(i) != 'd') {
                i++;
            }
            onlyDate = pattern.substring(i);
        }
        // Patterns with MMM or MMMM keep their month form; MM or M is widened to MMM.
        if (!onlyDate.contains("MMM")) {
            if (onlyDate.contains("MM")) {
                onlyDate = onlyDate.replace("MM", "MMM");
            } else if (onlyDate.contains("M")) {
                onlyDate = onlyDate.replace("M", "MMM");
            }
        }
        onlyDate = onlyDate.replace("dd", "d");
        // If the derived pattern is rejected, the exception is swallowed and the format is
        // returned as it stands.
        try {
            format.applyPattern(onlyDate);
        } catch (Exception e) {
        }
        return format;
    }

    /**
     * Does nothing in the developer version, for non-pro users or when notifications are off.
     * Otherwise it schedules a notification at reminderDate with the user's chosen time and
     * optionally writes a calendar event.
     */
    public static void scheduleTrainingReminder(Context context, Calendar reminderDate, boolean cancel) {
        if (!ProAppConfig.getInstance().isDeveloperVersion()) {
            NotificationSettings notificationSettings = PushUpViewModel.getInstance().getSettingsViewModel().getNotificationSettings();
            if (ProAppConfig.getInstance().isPro() && notificationSettings.notificationEnabled.get().booleanValue()) {
                Calendar time = notificationSettings.notificationTime.get();
                // Fields 11 and 12 are HOUR_OF_DAY and MINUTE; the caller's Calendar is changed in
                // place and keeps its own seconds.
                reminderDate.set(11, time.get(11));
                reminderDate.set(12, time.get(12));
                String title = String.format(context.getString(R.string.notification_title), new Object[]{getCapitalizedSportTypeName(context, 1)});
                String text = context.getString(R.string.notification_text);
                NotificationScheduler notificationScheduler = new NotificationScheduler(context.getApplicationContext());
                notificationScheduler.configure(title, text, R.drawable.ic_stat_notification, FitnessAppLoginActivity.class, null, ProAppConfig.getInstance().getAppNotificationType());
                if (notificationSettings.notificationVibration.get().booleanValue()) {
                    notificationScheduler.setVibrate(true);
                }
                notificationScheduler.setAction1Res(R.drawable.ic_action_play, R.string.training, PushUpTrainingActivity.class, null);
                notificationScheduler.setAction2Res(R.drawable.ic_action_record, R.string.record, PushUpRecordActivity.class, null);
                // With cancel set, any pending notification of this app's notification type is
                // cancelled before the new one is scheduled.
                if (cancel) {
                    notificationScheduler.cancel(ProAppConfig.getInstance().getAppNotificationType());
                }
                notificationScheduler.schedule(reminderDate.getTimeInMillis(), ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getSportType());
                if (notificationSettings.notificationCalendarEntry.get().booleanValue()) {
                    CalendarEventWriter calendarEventWriter = new CalendarEventWriter(context.getApplicationContext());
                    // The calendar event starts at the reminder time and lasts 1,800,000 ms, which
                    // is 30 minutes.
                    calendarEventWriter.initEvent(1, reminderDate.getTimeInMillis(), reminderDate.getTimeInMillis() + 1800000, TimeZone.getDefault());
                    calendarEventWriter.setTitle(title);
                    calendarEventWriter.setDescriptionRes(R.string.notification_text);
                    calendarEventWriter.insertEvent();
                }
            }
        }
    }

    /**
     * Maps the gamification app branch to a plural title string; an unknown branch falls back to
     * the push-up title.
     */
    public static int getGamificationTitleRes() {
        String appBranch = ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getGamificationAppBranch();
        if (appBranch.equals("pullups")) {
            return R.string.pull_up_other;
        }
        if (appBranch.equals("pushups")) {
            return R.string.push_up_other;
        }
        if (appBranch.equals("situps")) {
            return R.string.sit_up_other;
        }
        if (appBranch.equals("squats")) {
            return R.string.squats_other;
        }
        return R.string.push_up_other;
    }

    /**
     * Same branch mapping as getGamificationTitleRes but for the icon, with the push-up icon as
     * the fallback.
     */
    public static int getGamificationIconRes() {
        String appBranch = ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getGamificationAppBranch();
        if (appBranch.equals("pullups")) {
            return R.drawable.ic_me_pullup;
        }
        if (appBranch.equals("pushups")) {
            return R.drawable.ic_me_pushup;
        }
        if (appBranch.equals("situps")) {
            return R.drawable.ic_me_situp;
        }
        if (appBranch.equals("squats")) {
            return R.drawable.ic_me_squats;
        }
        return R.drawable.ic_me_pushup;
    }

    /**
     * Uses the same flavor check that selects the record and training activity classes.
     */
    public static boolean isLandscapeOrientation(Context context) {
        return context.getString(R.string.flavor_training_record_orientation).equals("landscape");
    }

    /**
     * What a session records about the device it ran on: maker, model and Android version.
     */
    public static String getSessionMetaData() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ", Android " + android.os.Build.VERSION.RELEASE;
    }

    public static Intent getMainActivityIntent(Context context) {
        // Adds the boolean extra preventInterstitialAd set to true, for the receiving screen to
        // read.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("preventInterstitialAd", true);
        return intent;
    }
}
