/*
 * Extends the shared settings model with this app's groups. The superclass receives app-specific
 * general and app settings, and the two getters cast them back to those subtypes. Two more groups,
 * notifications and voice feedback, are built once per instance and handed out as they are.
 */
package com.dradatro.android.pushup.viewmodel;

import com.dradatro.android.common.viewmodel.SettingsViewModel;

/**
 * The settings groups of this app.
 */
public class PushUpSettingsViewModel extends SettingsViewModel {

    private final NotificationSettings notificationSettings = new NotificationSettings();
    private final PushUpVoiceFeedbackSettings voiceFeedbackSettings = new PushUpVoiceFeedbackSettings();

    public PushUpSettingsViewModel() {
        super(new PushUpGeneralSettings(), new PushUpAppSettings());
    }

    @Override
    public PushUpGeneralSettings getGeneralSettings() {
        // The cast holds only while the superclass returns the object the constructor passed it;
        // anything else throws ClassCastException here.
        return (PushUpGeneralSettings) super.getGeneralSettings();
    }

    @Override
    public PushUpAppSettings getAppSettings() {
        return (PushUpAppSettings) super.getAppSettings();
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    public PushUpVoiceFeedbackSettings getVoiceFeedbackSettings() {
        return voiceFeedbackSettings;
    }
}
