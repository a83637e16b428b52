package com.dradatro.android.common;

import android.content.Context;

import com.dradatro.android.common.viewmodel.AppSettings;
import com.dradatro.android.common.viewmodel.ViewModel;

/**
 * The application module, started once per process after the services are set up: it counts
 * the app starts and keeps the time of the first one.
 */
public class BaseApplication {

    public void start(Context context) {
        AppSettings appSettings = ViewModel.getInstance().getSettingsViewModel().getAppSettings();
        appSettings.appStartCount.set(appSettings.appStartCount.get() + 1);
        if (appSettings.firstAppStart.get() == 0L) {
            appSettings.firstAppStart.set(System.currentTimeMillis());
        }
    }
}
