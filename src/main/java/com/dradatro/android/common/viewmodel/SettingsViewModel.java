package com.dradatro.android.common.viewmodel;

/**
 * The groups of settings: the user, general state, and the app settings from the server.
 */
public class SettingsViewModel {

    private final User userSettings = new User();
    private final GeneralSettings generalSettings;
    private final AppSettings appSettings;

    public SettingsViewModel(GeneralSettings generalSettings, AppSettings appSettings) {
        this.generalSettings = generalSettings;
        this.appSettings = appSettings;
    }

    public User getUserSettings() {
        return userSettings;
    }

    public GeneralSettings getGeneralSettings() {
        return generalSettings;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }
}
