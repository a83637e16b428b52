package com.dradatro.android.pushup.viewmodel;

import com.dradatro.android.common.util.settings.SettingsInitializer;
import com.dradatro.android.common.viewmodel.AppSettings;

/**
 * The app settings plus the state of the training plan.
 */
public class PushUpAppSettings extends AppSettings {

    public final SettingsInitializer<Boolean> startedFromMFP = new SettingsInitializer<Boolean>(Boolean.class, "startedFromMFP", false);
    /** The active stage was finished and a next one is to be chosen. */
    public final SettingsInitializer<Boolean> stageUpgraded = new SettingsInitializer<Boolean>(Boolean.class, "stageUpgraded", false);
    public final SettingsInitializer<Boolean> stageChosen = new SettingsInitializer<Boolean>(Boolean.class, "stageChosen", false);
    /** The user still trains on the plan of an older app version. */
    public final SettingsInitializer<Boolean> oldTrainingPlan = new SettingsInitializer<Boolean>(Boolean.class, "oldTrainingPlan", false);
    public final SettingsInitializer<Boolean> voiceFeedbackInitialDownload = new SettingsInitializer<Boolean>(Boolean.class, "voiceFeedbackInitialDownload", false);
    public final SettingsInitializer<Boolean> voiceFeedbackUpdateAvailable = new SettingsInitializer<Boolean>(Boolean.class, "voiceFeedbackUpdateAvailable", false);
    /** Day the user picked to train today; -1 for none. */
    public final SettingsInitializer<Integer> trainingDayOverrideDayId = new SettingsInitializer<Integer>(Integer.class, "trainingDayOverrideDayId", -1);

    private final SettingsInitializer<Boolean> trainingPlanCompleted = new SettingsInitializer<Boolean>(Boolean.class, "trainingPlanCompleted", false);

    public boolean isOldTrainingPlan() {
        return oldTrainingPlan.get();
    }

    public boolean isStageUpgraded() {
        return stageUpgraded.get();
    }

    public boolean isTrainingPlanCompleted() {
        return trainingPlanCompleted.get();
    }
}
