/*
 * Sets up the process-wide services once, in order: the configuration goes to ApplicationStatus,
 * the view models are initialised, and only then are the stored settings read to prepare the web
 * service. Logging, the image loader, the advertising-id fetch, attribution tracking and push
 * follow. Last, a lifecycle callback opens and closes an activity session around each activity's
 * visible time.
 */
package com.dradatro.android.pushup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.BaseApplication;
import com.dradatro.android.common.util.AdvertisingIdFetcher;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.DeviceInfo;
import com.dradatro.android.common.util.DradatroBaseApplication;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.util.logging.DradatroLogger;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.util.tracking.AdjustTracker;
import com.dradatro.android.common.util.tracking.PushWooshHelper;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Converter;
import com.dradatro.android.webservice.Webservice;

import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

/**
 * The app's Application (named in the manifest): sets up the process-wide services with this
 * app's configuration before any screen runs.
 */
public class FitnessApplication extends DradatroBaseApplication {

    /**
     * Marketplace name, login client id and app secret go to ApplicationStatus; the secret is also
     * handed to the web service, and it is package-visible.
     */
    private static final String MARKET = "GOOGLE";
    private static final String LOGIN_CLIENT_ID = "squat-trainer-android";
    static final String APP_SECRET = "squat-trainer-lite";
    /**
     * Server base used when no custom environment is set; the configuration keeps the same value
     * for its shop link.
     */
    private static final String PRODUCTION_BASE_URL = "http://www.fitness-tracker.example";

    @Override
    public void setupServices(Context context) {
        // The configuration reads the server-URL system property when it is built, so that
        // property must be set before this line.
        FitnessAppConfiguration configuration = new FitnessAppConfiguration(context);
        ApplicationStatus.initialize(context, configuration, MARKET, LOGIN_CLIENT_ID, APP_SECRET);
        PushUpViewModel.initialize(context);

        AppLog.setLogger(context, new DradatroLogger());
        // The developer flag is always false in this configuration, so developer-only logging
        // stays off.
        AppLog.configure(true, configuration.isDeveloperVersion());
        CommonUtils.initImageLoader(this);

        // the stored login, so the web service can log in again when the session has run out
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // At most one of these converters is set: a stored app token wins over a Facebook token,
        // and a user who is logged out gets neither.
        Converter<LoginUserRequest, LoginUserResponse> relogin = null;
        Converter<LoginFacebookUserRequest, LoginUserResponse> facebookRelogin = null;
        if (user.isUserLoggedIn() && user.hasDradatroToken()) {
            relogin = WebserviceRequests.loginUser(user.email.get(), user.password.get());
        } else if (user.isUserLoggedIn() && user.hasFacebookAccessToken()) {
            facebookRelogin = WebserviceRequests.loginFacebookUser(user.fbAccessToken.get());
        }

        // The same choice the configuration makes for its shop link: a non-blank custom URL,
        // otherwise the production server.
        String baseUrl = configuration.useCustomEnviroment() ? configuration.getCustomBaseUrlProduction() : PRODUCTION_BASE_URL;
        // The configuration caches its interceptor, so repeated calls to getInterceptor return
        // this same instance.
        Webservice.initialize(context, baseUrl, APP_SECRET, relogin, facebookRelogin,
                DeviceInfo.getManufacturer(), DeviceInfo.getModel(), DeviceInfo.getOsVersion(), DeviceInfo.getSimInfo(context),
                null, configuration.getInterceptor(), DeviceInfo.getScreenResolution(context), null);
        // the stored session, so a login of any kind (also Google's, which has no re-login here) carries on
        Webservice.setSessionToken(ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get());
        // Runs on its own named thread so the advertising-id lookup does not hold up application
        // start.
        new Thread(new AdvertisingIdFetcher(context, baseUrl), "advertising-id").start();

        // The second argument is true only in a custom environment, since production is used
        // exactly when no custom URL is set.
        AdjustTracker.getInstance().initialize(context, !configuration.useProductionEnvironment());
        if (configuration.isPushWooshEnabled()) {
            PushWooshHelper.getInstance(context);
            PushWooshHelper.syncUserAndTags();
        }

        // Session bookkeeping follows start and stop only; the other callbacks do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startActivitySession(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                endActivitySession(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * No app-specific module: the plain base module is used.
     */
    @Override
    public BaseApplication createApplicationModule(Context context) {
        return new BaseApplication();
    }
}
