/*
 * Records the outcome of the app rating prompt in the general settings: rated, turned off, or
 * shown at a given time. All stored times are epoch milliseconds.
 */
package com.dradatro.android.common.util;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.viewmodel.GeneralSettings;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.Date;

public abstract class AppRatingUtils
{
    public static void markRated(int versionCode)
    {
        GeneralSettings generalSettings = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
        generalSettings.appRatingTimestamp.set(new Date().getTime());
        generalSettings.appRatingEnabled.set(false);
        // Stores the version code that ApplicationStatus reports for the running app.
        generalSettings.appRatingRatedVersionCode.set(ApplicationStatus.getInstance().getAppInfo().versionCode);
    }

    public static void disableRating(int versionCode)
    {
        GeneralSettings generalSettings = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
        // Unlike markRated, this leaves the rating timestamp and the rated version untouched.
        generalSettings.appRatingEnabled.set(false);
    }

    public static void updateLastDisplayTime(int versionCode)
    {
        GeneralSettings generalSettings = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings();
        // Only the display time changes. The enabled flag stays as it is.
        generalSettings.appRatingLastDisplayTime.set(new Date().getTime());
    }
}
