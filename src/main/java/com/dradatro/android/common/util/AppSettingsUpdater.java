/*
 * Fetches app settings from the web service on a new named thread and copies them into the local
 * settings view model. When a response of type AppSettings arrives, applySettings writes each
 * field and then calls the onSettingsFetched hook. Errors and other response types leave the local
 * settings as they were, because onError does nothing. Subclasses can override the hook to read
 * further fields of the response.
 */
package com.dradatro.android.common.util;

import at.dradatro.server.comm.resources.data.settings.AppSettings;

import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

public class AppSettingsUpdater
{
    public void fetchSettingsAsync()
    {

        // Each call starts a new thread, and nothing stops two fetches from running at the same
        // time.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Webservice.getAppSettings(WebserviceRequests.appSettings(), new WebServiceCallback()
                {
                    @Override
                    public void onSuccess(int statusCode, Object response)
                    {
                        if (response != null && response instanceof AppSettings)
                        {
                            applySettings((AppSettings)response);
                        }
                    }

                    @Override
                    public void onError(int statusCode, Exception e, String errorMessage)
                    {
                    }
                });
            }
        }, "AppSettingsUtil").start();
    }

    /**
     * Hook for subclasses. It runs after every field of the response has been written, so the view
     * model already holds the new values.
     */
    protected void onSettingsFetched(AppSettings appSettings){

    }

    private void applySettings(AppSettings appSettings)
    {
        com.dradatro.android.common.viewmodel.AppSettings settings = ViewModel.getInstance().getSettingsViewModel().getAppSettings();
        settings.adRequestInterval.set(appSettings.getAdRequestInterval());
        // A null wrapper field means the server sent no value, and the local setting keeps its
        // current value. adRequestInterval and allowAppRating are set without this check.
        if (appSettings.getUpsellingAdFrequencySessionCompleted() != null)
        {
            settings.upsellingAdFrequencySessionCompleted.set(appSettings.getUpsellingAdFrequencySessionCompleted());
        }
        if (appSettings.getEnableCrossPromoScreen() != null)
        {
            settings.enableCrossPromoScreen.set(appSettings.getEnableCrossPromoScreen());
        }
        if (appSettings.getLoginRequiredForPromoCode() != null)
        {
            settings.loginRequiredForPromoCode.set(appSettings.getLoginRequiredForPromoCode());
        }
        if (appSettings.getEnableCompuware() != null)
        {
            settings.isCompuwareTrackingEnabled.set(appSettings.getEnableCompuware());
        }
        if (appSettings.getUsersMeRequestGuardInterval() != null)
        {
            settings.usersMeRequestGuardInterval.set(appSettings.getUsersMeRequestGuardInterval());
        }
        if (appSettings.getLiteToPremiumActive() != null)
        {
            settings.liteToPremiumActive.set(appSettings.getLiteToPremiumActive());
        }
        settings.allowAppRating.set(appSettings.getShowRateDialog());
        onSettingsFetched(appSettings);
    }
}
