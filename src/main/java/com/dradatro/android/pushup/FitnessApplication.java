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
import com.dradatro.android.common.util.tracking.AdjustTracker;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

/**
 * The app's Application (named in the manifest): sets up the process-wide services with this
 * app's configuration before any screen runs.
 */
public class FitnessApplication extends DradatroBaseApplication {

    private static final String MARKET = "GOOGLE";
    private static final String LOGIN_CLIENT_ID = "squat-trainer-android";
    private static final String APP_SECRET = "squat-trainer-lite";
    private static final String PRODUCTION_BASE_URL = "http://www.fitness-tracker.example";

    @Override
    public void setupServices(Context context) {
        FitnessAppConfiguration configuration = new FitnessAppConfiguration(context);
        ApplicationStatus.initialize(context, configuration, MARKET, LOGIN_CLIENT_ID, APP_SECRET);
        PushUpViewModel.initialize(context);

        AppLog.setLogger(context, new DradatroLogger());
        AppLog.configure(true, configuration.isDeveloperVersion());
        CommonUtils.initImageLoader(this);

        String baseUrl = configuration.useCustomEnviroment() ? configuration.getCustomBaseUrlProduction() : PRODUCTION_BASE_URL;
        Webservice.initialize(context, baseUrl, APP_SECRET, null, null,
                DeviceInfo.getManufacturer(), DeviceInfo.getModel(), DeviceInfo.getOsVersion(), DeviceInfo.getSimInfo(context),
                null, configuration.getInterceptor(), DeviceInfo.getScreenResolution(context), null);
        new Thread(new AdvertisingIdFetcher(context, baseUrl), "advertising-id").start();

        AdjustTracker.getInstance().initialize(context, !configuration.useProductionEnvironment());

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

    @Override
    public BaseApplication createApplicationModule(Context context) {
        return new BaseApplication();
    }
}
