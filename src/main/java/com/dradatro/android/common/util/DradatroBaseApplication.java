/*
 * Application base that keeps a static handle to itself, sets up services and then builds and
 * starts an application module from onCreate. Subclasses supply both steps through the two
 * abstract methods, and onCreate calls setupServices before the module is created. Activity start
 * and stop calls go to a visibility tracker only when the project configuration allows start and
 * close events. markForeground and markBackground toggle the foreground flag in the settings view
 * model.
 */
package com.dradatro.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.BaseApplication;
import com.dradatro.android.common.viewmodel.ViewModel;

public abstract class DradatroBaseApplication extends MultiDexApplication {

    /**
     * Set in onCreate and cleared in onTerminate, so getInstance returns null outside that span.
     */
    private static volatile DradatroBaseApplication instance;
    private boolean initialized = false;
    private ActivityVisibilityTracker helper;


    ////////// public statics /////////////


    public static DradatroBaseApplication getInstance() {
        return instance;
    }

    /////////// lifecycle ////////////////////

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Cleared before initOnce runs so that the module is created and started on this onCreate.
        initialized = false;
        helper = new ActivityVisibilityTracker(this);
        setupServices(this);
        // run() is called directly, not on a new thread, so module creation and start finish
        // before onCreate returns.
        new MyInitRunnable().run();

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The cache is cleared only once the shared image loader has been configured.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    ///////   lifecycle ////////////

    public void startActivitySession(Activity activity) {
        if (ApplicationStatus.getInstance().getProjectConfiguration().allowAppStartCloseEvents()){
            helper.onActivityStarted(activity);
        }
    }

    public void endActivitySession(Activity activity) {

        if (ApplicationStatus.getInstance().getProjectConfiguration().allowAppStartCloseEvents()) {
            helper.onActivityStopped(activity);
        }
    }

    protected void markBackground(Activity activity) {
        // Exceptions from the settings lookup are printed and swallowed here, whereas
        // markForeground lets them propagate.
        try {
            ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isAppInForeground.set(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void markForeground(Activity activity) {
        ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isAppInForeground.set(true);
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }

    private class MyInitRunnable implements Runnable {
        @Override
        public void run() {
            DradatroBaseApplication.this.initOnce();
        }
    }

    /**
     * The lock plus the flag make module creation and start happen at most once per instance,
     * even under concurrent calls.
     */
    private synchronized void initOnce() {
        if (initialized) {
            return;
        }
        initialized = true;

        BaseApplication baseApplication = createApplicationModule(DradatroBaseApplication.this);
        baseApplication.start(DradatroBaseApplication.this);
    }

    public abstract BaseApplication createApplicationModule(Context context);

    public abstract void setupServices(Context context);
}
