package com.dradatro.android.pushup.viewmodel;

import com.dradatro.android.common.util.settings.SettingsInitializer;
import com.dradatro.android.common.viewmodel.GeneralSettings;

public class PushUpGeneralSettings extends GeneralSettings {

    /** Set when the Facebook session must be renewed by a new login. */
    public final SettingsInitializer<Boolean> forceFacebookLogin = new SettingsInitializer<Boolean>(Boolean.class, "forceFacebookLogin", false);
    public final SettingsInitializer<Boolean> enableNotificationDialogWasShown = new SettingsInitializer<Boolean>(Boolean.class, "enableNotificationDialogWasShown", false);
}
