/*
 * Login screen that starts tracking, fetches the server's app settings in the background and
 * copies them into the shared PushUpViewModel settings, then acts on any deep link in the
 * launching intent. Settings are written only inside the fetch callback, so code reading them
 * right after onCreate may still see the earlier values.
 */
package com.dradatro.android.pushup.activities;

import android.content.Intent;
import android.os.Bundle;

import at.dradatro.server.comm.resources.data.settings.AppSettings;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.activities.BaseActivity;
import com.dradatro.android.common.util.AppSettingsUpdater;
import com.dradatro.android.common.util.DeepLinks;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.helpers.TrackingHelper;
import com.dradatro.android.pushup.viewmodel.PushUpAppSettings;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

public class FitnessAppLoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTracking();

        // The anonymous updater's callback receives the server AppSettings and writes selected
        // values into the PushUpAppSettings held by the PushUpViewModel singleton.
        new AppSettingsUpdater() {
            @Override
            protected void onSettingsFetched(AppSettings appSettings) {
                final PushUpAppSettings settings = PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings();
                // These two values are copied as given; the three below are copied only when
                // non-null, so a setting the server leaves out keeps its current local value.
                settings.adRequestInterval.set(appSettings.getAdRequestInterval());
                settings.allowAppRating.set(appSettings.getShowRateDialog());

                if (appSettings.getUpsellingAdFrequencySessionCompleted() != null) {
                    settings.upsellingAdFrequencySessionCompleted.set(appSettings.getUpsellingAdFrequencySessionCompleted());
                }
                if (appSettings.getEnableCrossPromoScreen() != null) {
                    settings.enableCrossPromoScreen.set(appSettings.getEnableCrossPromoScreen());
                }
                if (appSettings.getLoginRequiredForPromoCode() != null) {
                    settings.loginRequiredForPromoCode.set(appSettings.getLoginRequiredForPromoCode());
                }
            }
        }.fetchSettingsAsync();

        // handle intents when we get them
        handleIntent(getIntent());
    }

    @Override
    protected boolean isBackButtonEnabled() {
        return false;
    }

    @Override
    protected boolean isSkipLoginAllowed() {
        // Casts the project configuration to FitnessAppConfiguration, so any other configuration
        // type throws ClassCastException here.
        return ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).allowSkipLogin();
    }

    private void setupTracking() {
        // initialize and start the tracking reporter
        TrackingHelper.getTrackingReporter().startTracking(this, null);
    }

    @Override
    protected int getBackgroundColor() {
        return 0xffd6dbe2;
    }

    /**
     * Cancelling login deliberately does nothing on this screen.
     */
    @Override
    public void onLoginCancelled() { }

    /**
     * An open-URL intent takes priority; an app-scheme intent is handled only when there is no
     * open URL, and any other intent is ignored.
     */
    private void handleIntent(Intent intent) {
        // check if it's a normal openUrl or an applink
        if (DeepLinks.hasOpenUrl(intent)) {
            DeepLinks.handleOpenUrl(this, intent);
        } else if (DeepLinks.isAppSchemeIntent(this, intent)) {
            DeepLinks.handleIntentData(this, intent);
        }
    }
}
