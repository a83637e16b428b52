package com.dradatro.android.pushup;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.WhatsNewConfiguration;
import com.dradatro.android.common.compuware.CompuwareInterceptor;
import com.dradatro.android.common.fragments.WhatsNewPageFragment;
import com.dradatro.android.common.notification.NotificationDataProvider;
import com.dradatro.android.common.util.permission.PermissionHelper;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.database.TrainingPlanSeeder;
import com.dradatro.android.pushup.helpers.AnalyticsTracker;
import com.dradatro.android.pushup.motion.MotionManager;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;
import com.dradatro.android.webservice.WebserviceHooks;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import at.dradatro.server.comm.resources.data.promotion.ProductSettings;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;

/**
 * The configuration of this app: the squat trainer, lite edition. Pro and the no-ads feature are
 * not part of this edition and nothing here turns them on; pro-only content stays behind its
 * gate (one stage, the first sets of a day, the old plan's first days).
 *
 * <p>The server is the production one unless the system property {@value #SERVER_URL_PROPERTY}
 * names another base URL (the custom environment), e.g. a stand-in server on this machine.
 */
public class FitnessAppConfiguration extends ProjectConfiguration {

    public static final String SERVER_URL_PROPERTY = "app.server.url";

    private static final String BRANCH = "squats";
    private static final String PRO_APP_PACKAGE = "com.dradatro.android.squats.pro";
    private static final String PRODUCTION_BASE_URL = "http://www.fitness-tracker.example";
    private static final String COMPUWARE_APP_KEY = "squats-lite";
    private static final String LOGIN_ACTIVITY = "com.dradatro.android.pushup.activities.FitnessAppLoginActivity";
    private static final String MAIN_ACTIVITY = "com.dradatro.android.pushup.activities.MainActivity";

    private final Context context;
    private final String customBaseUrl;
    private WhatsNewConfiguration appStartConfiguration;
    private CompuwareInterceptor interceptor;
    private AnalyticsTracker trackingReporter;

    public FitnessAppConfiguration(Context context) {
        this.context = context.getApplicationContext();
        String url = System.getProperty(SERVER_URL_PROPERTY);
        this.customBaseUrl = url == null || url.trim().length() == 0 ? null : url.trim();
    }

    // ---- edition ----

    @Override
    public boolean isPro() {
        return false;
    }

    public boolean isNoAdsFeatureAvailable() {
        return false;
    }

    public boolean isUpsellingAllowed() {
        return true;
    }

    public boolean allowSkipLogin() {
        return true;
    }

    @Override
    public boolean isDeveloperVersion() {
        return false;
    }

    @Override
    public boolean isScreenshotMode() {
        return false;
    }

    /** No code is handled by the app itself: every code goes to the server. */
    @Override
    public boolean checkAndValidateSpecialPromo(String promoCode) {
        return false;
    }

    /** A promotion unlocks nothing in the lite app. */
    @Override
    public void validateAndSetPromoFeatures(RedeemPromoCodeResponse promotion) {
    }

    /** Products bought elsewhere unlock nothing in the lite app. */
    @Override
    public void validateAndSetProductFeatures(ProductSettings products) {
    }

    // ---- the exercise and its plan ----

    public MotionManager.ExerciseType getMotionType() {
        return MotionManager.ExerciseType.SQUAT;
    }

    /** Sport type id of squats on the server. */
    public int getSportType() {
        return 16;
    }

    public String getTrainingPlanKey() {
        return "squats_100";
    }

    public boolean isTrainingPlanRunning() {
        return true;
    }

    /** Squats the plan leads to in one go. */
    public int getTrainingPlanGoal() {
        return 200;
    }

    /** kcal per squat. */
    public float getCaloriesComputationFactor() {
        return 0.32f;
    }

    public int getNumberOfTrainingStagesInLite() {
        return 1;
    }

    public int getNumberOfSetsVisibleInLite() {
        return 2;
    }

    public int getNumberOfTrainingDaysInOldLite() {
        return 10;
    }

    public int getPluralsSportTypeStringId() {
        return R.plurals.squats;
    }

    public int getProAppNameStringId() {
        return R.string.squats_pro;
    }

    public int getTutorialTextDescription() {
        return R.string.usage_description_squats;
    }

    /** Seeds the three squat stages of a new plan. */
    public void constructStages(SQLiteDatabase db, long planId) {
        TrainingPlanSeeder seeder = TrainingPlanSeeder.getInstance(context);
        seeder.insertSquatsStage1(db, planId);
        seeder.insertSquatsStage2(db, planId);
        seeder.insertSquatsStage3(db, planId);
    }

    /** Voice feedback command that names the exercise. */
    public String getVfbTrainingTypeCommand() {
        return "squats";
    }

    // ---- names, links, notifications ----

    @Override
    public String getAppname(Context context) {
        return context.getString(R.string.app_name);
    }

    @Override
    public String getApplicationLogTag() {
        return "dradatroFitnessApps";
    }

    @Override
    public Typeface getAppTypeface() {
        return Typeface.DEFAULT;
    }

    @Override
    public String getAppNotificationType() {
        return "squats_training_reminder";
    }

    @Override
    public NotificationDataProvider getNotificationManager() {
        return null;
    }

    @Override
    public ActivityInterceptor getActivityInterceptor() {
        return null;
    }

    /** Onboarding after registering asks for the features below; what's new has one page for this version. */
    @Override
    public synchronized WhatsNewConfiguration getAppStartConfiguration() {
        if (appStartConfiguration == null) {
            Bundle page = new Bundle();
            page.putInt(WhatsNewPageFragment.titleResIdArg, R.string.login_whats_new_title);
            page.putInt(WhatsNewPageFragment.descResIdArg, R.string.login_whats_new_text);
            page.putInt(WhatsNewPageFragment.backgroundResIdArg, R.drawable.whats_new_placeholder);
            appStartConfiguration = new WhatsNewConfiguration(LOGIN_ACTIVITY, MAIN_ACTIVITY,
                    ApplicationStatus.getInstance().getAppInfo().versionCode, true,
                    Arrays.asList("country", "height", "weight", "birthday"), Collections.singletonList(page));
        }
        return appStartConfiguration;
    }

    @Override
    public PermissionHelper getPermissionHelper() {
        return PermissionHelper.getInstance();
    }

    @Override
    public String getTargetAppBranch() {
        return BRANCH;
    }

    @Override
    public String getGamificationAppBranch() {
        return BRANCH;
    }

    @Override
    public String getLeaderBoardApplicationName() {
        return BRANCH;
    }

    public String getAppMarketUrl() {
        return "market://details?id=" + context.getPackageName();
    }

    @Override
    public String getProAppMarketUrl() {
        return "market://details?id=" + PRO_APP_PACKAGE;
    }

    public String getDradatroShopUrl() {
        return (useCustomEnviroment() ? customBaseUrl : PRODUCTION_BASE_URL) + "/shop";
    }

    // ---- ads ----

    public String getAdIdMainScreenBanner() {
        return "squats-lite-main-banner";
    }

    public String getAdIdMainScreenInterstitial() {
        return "squats-lite-main-interstitial";
    }

    public String getAdIdSessionBanner() {
        return "squats-lite-session-banner";
    }

    public String getAdIdStatisticsBanner() {
        return "squats-lite-statistics-banner";
    }

    // ---- server ----

    @Override
    public boolean useCustomEnviroment() {
        return customBaseUrl != null;
    }

    @Override
    public String getCustomBaseUrlProduction() {
        return customBaseUrl;
    }

    @Override
    public boolean useProductionEnvironment() {
        return !useCustomEnviroment();
    }

    @Override
    public boolean isAppRedirectSupported() {
        return true;
    }

    /** The Docomo partner is offered to users in Japan. */
    @Override
    public boolean isDocomoSupported(Context context) {
        return "JP".equals(Locale.getDefault().getCountry());
    }

    // ---- tracking ----

    @Override
    public boolean allowAppStartCloseEvents() {
        return true;
    }

    @Override
    public boolean isAppTrackingSupported() {
        return true;
    }

    @Override
    public boolean isAppSessionTrackingEnabled() {
        return true;
    }

    @Override
    public boolean isGoogleAnalyticsTrackingEnabled() {
        return true;
    }

    @Override
    public boolean isApptimizeEnabled() {
        return true;
    }

    @Override
    public boolean isPushWooshEnabled() {
        return true;
    }

    /** The server switches it (app settings). */
    @Override
    public boolean isCompuwareTrackingEnabled() {
        return ViewModel.getInstance().getSettingsViewModel().getAppSettings().isCompuwareTrackingEnabled.get();
    }

    @Override
    public String getAdjustToken() {
        return "sqtlite00001";
    }

    @Override
    public String getAdjustEventToken(String eventName) {
        if ("AppSession".equals(eventName)) {
            return "sqtses";
        }
        if ("CoreActivity".equals(eventName)) {
            return "sqtact";
        }
        if ("Registration".equals(eventName)) {
            return "sqtreg";
        }
        return null;
    }

    /** The Compuware interceptor: it times the web requests while the server turns it on. */
    @Override
    public synchronized WebserviceHooks getInterceptor() {
        if (interceptor == null) {
            interceptor = new CompuwareInterceptor(context, COMPUWARE_APP_KEY);
        }
        return interceptor;
    }

    @Override
    public synchronized AnalyticsTracker getTrackingReporter() {
        if (trackingReporter == null) {
            trackingReporter = new AnalyticsTracker(context);
        }
        return trackingReporter;
    }

    // ---- user changes ----

    /** What "me" says of the user is stored by the common code; the lite app adds nothing. */
    @Override
    public void handleUsersMeResponse(MeResponse response) {
    }

    /** The statistics shown belonged to the user who left. */
    @Override
    public void onUserLoggedOut(Context context) {
        PushUpViewModel.getInstance().getHistoryViewModel().reset();
    }

    /** The widget shows the login state: it is drawn again. */
    @Override
    public void updateUi(Context context) {
        context.sendBroadcast(new Intent("UPDATE_DRADATRO_WIDGET").setPackage(context.getPackageName()));
    }
}
