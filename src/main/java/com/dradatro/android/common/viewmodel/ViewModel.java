package com.dradatro.android.common.viewmodel;

import android.content.Context;

/**
 * The app's process-wide view model: the settings and the application context. The app's
 * Application creates it at start (the app's subclass sets itself as the instance).
 */
public class ViewModel {

    private static ViewModel instance;

    private final Context applicationContext;
    private final SettingsViewModel settingsViewModel;

    protected ViewModel(Context context, SettingsViewModel settingsViewModel) {
        this.applicationContext = context.getApplicationContext();
        this.settingsViewModel = settingsViewModel;
    }

    public static ViewModel getInstance() {
        return instance;
    }

    protected static void setInstance(ViewModel viewModel) {
        instance = viewModel;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public SettingsViewModel getSettingsViewModel() {
        return settingsViewModel;
    }
}
