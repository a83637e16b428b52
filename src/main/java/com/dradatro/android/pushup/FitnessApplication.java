package com.dradatro.android.pushup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.BaseApplication;
import com.dradatro.android.common.util.DradatroBaseApplication;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

/**
 * The app's Application (named in the manifest): sets up the process-wide services with this
 * app's configuration before any screen runs.
 */
public class FitnessApplication extends DradatroBaseApplication {

    private static final String MARKET = "GOOGLE";
    private static final String LOGIN_CLIENT_ID = "squat-trainer-android";
    private static final String APP_SECRET = "squat-trainer-lite";

    @Override
    public void setupServices(Context context) {
        FitnessAppConfiguration configuration = new FitnessAppConfiguration(context);
        ApplicationStatus.initialize(context, configuration, MARKET, LOGIN_CLIENT_ID, APP_SECRET);
        PushUpViewModel.initialize(context);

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
