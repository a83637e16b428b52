/*
 * Exposes app settings through one lazily created shared instance, which reads the
 * ApplicationStatus singleton once and keeps both it and its project configuration. Most getters
 * forward to that FitnessAppConfiguration, and app info comes from ApplicationStatus. A few return
 * fixed values: minimum sets and stages of 1, the rate label resource, and voice feedback always
 * allowed.
 */
package com.dradatro.android.pushup.pro;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.data.AppVersionInfo;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.motion.MotionManager;

/**
 * Gives access to app settings read from the project configuration.
 */
public class ProAppConfig {

    private final ApplicationStatus commonConfig;
    private final FitnessAppConfiguration appConfiguration;

    private static ProAppConfig instance;

    private ProAppConfig(ApplicationStatus appStatus) {
        this.commonConfig = appStatus;
        // The project configuration must be a FitnessAppConfiguration, or this cast throws
        // ClassCastException when the instance is first built.
        this.appConfiguration = (FitnessAppConfiguration) appStatus.getProjectConfiguration();
    }

    /**
     * Built on the first call and reused after that, so the configuration reference is taken only
     * once.
     */
    public static ProAppConfig getInstance() {
        if (instance == null) {
            instance = new ProAppConfig(ApplicationStatus.getInstance());
        }

        return instance;
    }
    
    public boolean isTrainingPlanRunning() {
        return appConfiguration.isTrainingPlanRunning();
    }

    /**
     * Fixed lower bound of 1, whatever the configuration says.
     */
    public int getMinimumSets() {
        return 1;
    }

    public int getMinimumStages() {
        return 1;
    }

    public AppVersionInfo getCommonData() {
        return commonConfig.getAppInfo();
    }

    public String getProAppMarketUrl() {
        return appConfiguration.getProAppMarketUrl();
    }

    public String getAppMarketUrl() {
        return appConfiguration.getAppMarketUrl();
    }

    public boolean isPro() {
        return appConfiguration.isPro();
    }

    public boolean isDeveloperVersion() {
        return appConfiguration.isDeveloperVersion();
    }

    public int getRateGoogleLabelId() {
        return R.string.settings_rate_google;
    }

    /**
     * Always true, so callers that check it before speaking are never blocked.
     */
    public boolean isVoiceFeedbackAllowed() {
        return true;
    }

    public int getTrainingPlanGoal() {
        return appConfiguration.getTrainingPlanGoal();
    }

    public int getNumberOfSetsVisibleInLite() {
        return appConfiguration.getNumberOfSetsVisibleInLite();
    }

    public int getNumberOfTrainingStagesInLite() {
        return appConfiguration.getNumberOfTrainingStagesInLite();
    }

    public MotionManager.ExerciseType getMotionType() {
        return appConfiguration.getMotionType();
    }

    public String getTrainingPlanKey() {
        return appConfiguration.getTrainingPlanKey();
    }

    public String getAppNotificationType() {
        return appConfiguration.getAppNotificationType();
    }

    public String getDradatroShopUrl() {
        return appConfiguration.getDradatroShopUrl();
    }

    public boolean isUpsellingAllowed () {
        return appConfiguration.isUpsellingAllowed();
    }
}
