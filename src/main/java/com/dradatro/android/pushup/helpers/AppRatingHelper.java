/*
 * Decides whether to show the app-rating prompt. It combines settings from the PushUpViewModel
 * singleton, the current session's duration and push-up total, and the stored session count. The
 * public entry point gathers these values and passes them to a pure rule that checks the session
 * count against the last display time.
 */
package com.dradatro.android.pushup.helpers;

import android.content.Context;

import com.dradatro.android.common.util.AppRatingUtils;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.viewmodel.PushUpGeneralSettings;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

public class AppRatingHelper extends AppRatingUtils {

    /**
     * Returns false at once when the app-level allowAppRating setting is off. Otherwise it needs a
     * current session in the main view model, because getSession() is dereferenced directly.
     */
    public static boolean shouldShowAppRating(Context context) {
        if (!PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().allowAppRating.get()) return false;

        Session currentSession = PushUpViewModel.getInstance().getMainViewModel().getSession();
        int completedSessionCount = PushUpDatabaseHelper.getInstance(context).getSessionCount();
        long durationMillis = currentSession.getEndTime() - currentSession.getStartTime();
        long pushUpCount = currentSession.getPushupsSum();

        PushUpGeneralSettings generalSettings = PushUpViewModel.getInstance().getSettingsViewModel().getGeneralSettings();

        return shouldShowRatingDialog(completedSessionCount,
                durationMillis,
                pushUpCount,
                generalSettings.appRatingEnabled.get(),
                generalSettings.appRatingLastDisplayTime.get());
    }

    /**
     * A first prompt (last display time 0) needs at least 3 sessions. After that, the prompt shows
     * only when the count is a multiple of 3. Examples: never shown and 4 sessions gives true;
     * shown before and 7 sessions gives false; shown before and 9 sessions gives true.
     */
    private static boolean shouldShowRatingDialog(int completedSessionCount,
                                              long durationMillis,
                                              long pushUpCount,
                                              boolean appRatingEnabled,
                                              long appRatingLastDisplayTime) {
        boolean hasMetCriteria = false;
        if (appRatingEnabled) {
            // This passes whenever either the push-up total or the duration is zero or more.
            if (pushUpCount >= 0 || durationMillis >= 0) {
                if (appRatingLastDisplayTime == 0) {
                    if (completedSessionCount >= 3) {
                        hasMetCriteria = true;

                        AppLog.debug("AppRatingHelper", "Showing App rating for the first time");
                    }
                } else {
                    if (completedSessionCount % 3 == 0 && completedSessionCount >= 3) {
                        hasMetCriteria = true;
                        AppLog.debug("AppRatingHelper", "Showing app after " + completedSessionCount + " sessions");
                    }
                }
            }
        }

        return hasMetCriteria;
    }
}
