/*
 * Singleton wrapper around the Adjust SDK that decides when to emit "AppSession" and
 * "CoreActivity" events. It makes that decision from activity lifecycle callbacks, screen changes,
 * login state and user id changes. initialize must run first, because it stores the context that
 * trackCoreActivity, onActivityStopped and onScreenChanged rely on. Screen changes go through
 * shouldTrackSession, which reads and clears the shared flags and may defer a session to the next
 * trackCoreActivity through newSessionPending. parseUtmParameters writes campaign values into the
 * TrackingViewModel, and createCustomData later reads them into each event's callback parameters.
 */
package com.dradatro.android.common.util.tracking;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.TrackingViewModel;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.HashMap;
import java.util.Map;

public class AdjustTracker {

    private static AdjustTracker instance;
    private Context context;

    /**
     * Read once when the singleton is first built, so ApplicationStatus must already hold a
     * configuration at that time.
     */
    private final boolean pro = ApplicationStatus.getInstance().getProjectConfiguration().isPro();

    // -1 = unknown, 0 = not premium, 1 = premium
    private int premiumState = -1;
    /**
     * Set by onUserLoggedOut; while true, "uidt" is left out of callback parameters, and the next
     * main-screen check clears it and forces a session.
     */
    private boolean loggedOut;
    /**
     * Becomes true once an AppSession is tracked and then suppresses further sessions; cleared by
     * logout, by onAppKilled or after the 5-minute pause window.
     */
    private boolean appSessionStarted;
    /**
     * Keeps CoreActivity to at most one per session; it is reset whenever a new AppSession is
     * tracked.
     */
    private boolean coreActivityTracked;
    private boolean paused = false;
    /**
     * Time at which the last activity stopped while a session was active; -1 means there is no
     * pause to time.
     */
    private long pausedTimestamp = -1;

    /**
     * When true, the next main-screen check consumes it and tracks nothing; the "register" screen
     * and onAppKilled clear it.
     */
    private boolean skipNextSession;
    /**
     * Set when a screen change lands on the main screen while a session is running and the app was
     * paused; the next trackCoreActivity then sends an AppSession first.
     */
    private boolean newSessionPending;
    /**
     * Counts started minus stopped activities; a value of 0 or less means no activity is visible.
     */
    private int activityCount;
    /**
     * Compared on each stop, so that a stop caused by rotation is not treated as leaving the app.
     */
    private int lastOrientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean activityRunning;
    /**
     * Snapshot of the user id when the last AppSession was tracked; if the current id differs,
     * shouldTrackSession returns true.
     */
    private String lastUidt = ViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.get();

    private String currentScreen;
    private boolean sessionStarted = false;

    public static AdjustTracker getInstance() {
        if (instance == null) {
            instance = new AdjustTracker();
        }
        return instance;
    }

    /**
     * Builds a fresh snapshot on each call, and premium is left null for trackEvent to fill.
     */
    public static AdjustCustomData createCustomData(Context context) {
        AdjustCustomData customData = new AdjustCustomData();
        customData.setTrackingType(1);
        customData.setUidt(ViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.get());
        customData.updateTimezoneOffset();
        customData.setAppVersion(ApplicationStatus.getInstance().getAppInfo().versionName);
        customData.setPro(ApplicationStatus.getInstance().getProjectConfiguration().isPro());
        customData.setDeviceName(Build.MODEL);
        customData.setDeviceClassId(AdjustTracker.getConnectionType(context));

        TrackingViewModel trackingViewModel = ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel();
        customData.setUtmCampaign(trackingViewModel.utmCampaign.get());
        customData.setUtmSource(trackingViewModel.utmSource.get());
        customData.setUtmMedium(trackingViewModel.utmMedium.get());
        customData.setUtmContent(trackingViewModel.utmContent.get());
        customData.setUtmTerm(trackingViewModel.utmTerm.get());

        customData.setPremiumTrigger(trackingViewModel.premiumTrigger.get());

        return customData;

    }

    /**
     * Returns a device class code, and the order of checks matters: an emulator returns 9 even if
     * it is a tablet, a tablet returns 2, and a device whose phone type is not 0 (PHONE_TYPE_NONE)
     * returns 1.
     */
    private static int getConnectionType(Context context) {
        if (Build.MODEL.contains("sdk") || Build.MODEL.contains("Emulator")) {
            return 9;
        } else if (CommonUtils.isTablet(context)) {
            return 2;
        } else if (((TelephonyManager) context.getSystemService("phone")).getPhoneType() != 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Keeps the application context rather than the caller's context, and turns on verbose SDK
     * logging for developer builds.
     */
    public void initialize(Context context, boolean isSandbox) {
        this.context = context.getApplicationContext();
        String environment = isSandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        ProjectConfiguration configuration = ApplicationStatus.getInstance().getProjectConfiguration();
        String appToken = configuration.getAdjustToken();
        AdjustConfig config = new AdjustConfig(this.context, appToken, environment);
        if (configuration.isDeveloperVersion()) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        Adjust.onCreate(config);
    }

    /**
     * Works in a fixed order: it applies the premium state, removes duplicate CoreActivity events,
     * updates session state, sends the event if a token exists, and finally records the pro flag
     * as the next event's premium state.
     */
    public void trackEvent(String eventName, AdjustCustomData customData) {
        if (customData == null) {
            AppLog.debug("AdjustTracker", "no custom data field");
        }

        // When the state is unknown, setting premium to null and reading it back keeps the state
        // at -1, so the first event omits "php". For example, if the first event has pro true,
        // premiumState becomes 1 at the end, and the second event sends "php" as "true".
        if (customData != null && premiumState == -1) {
            customData.setPremium(null);
            premiumState = (customData.getPremium() != null) ? (customData.getPremium() ? 1 : 0) : -1;
        } else if (customData != null) {
            customData.setPremium(premiumState == 1);
        }

        boolean activityReceived = "CoreActivity".equals(eventName);
        // A repeated CoreActivity returns before anything else runs, so premiumState is not
        // updated for it.
        if (activityReceived && coreActivityTracked) {
            return;
        } else if (activityReceived && !coreActivityTracked) {
            coreActivityTracked = true;
        }

        if ("AppSession".equals(eventName)) {
            pausedTimestamp = -1;
            appSessionStarted = true;
            lastUidt = ViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.get();
        }

        AppLog.debug("AdjustTracker", "Tracked " + eventName);

        // An event name with no configured token is logged and changes state but is not sent.
        String eventToken = ApplicationStatus.getInstance().getProjectConfiguration().getAdjustEventToken(eventName);
        if (eventToken != null) {
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            adjustEvent = addCallbackParameters(eventName, customData, adjustEvent);
            if ("InAppPurchase".equals(eventName)) {
                // For "InAppPurchase", customData must be non-null here.
                adjustEvent.setRevenue(customData.revenue, customData.currency);
            }

            // Exceptions from the SDK are logged and do not reach the caller.
            if (adjustEvent.isValid()) {
                try {
                    Adjust.trackEvent(adjustEvent);
                } catch (Exception e) {
                    AppLog.error("AdjustTracker", "Adjust-Tracking exception " + e.getMessage());
                }
            }
        }

        if (customData != null) {
            premiumState = customData.isPro() ? 1 : 0;
        }

    }

    /**
     * Returns the event unchanged when customData is null. For purchases it adds "iap", and it
     * adds "ptr" only when the purchase id contains "gold".
     */
    private AdjustEvent addCallbackParameters(String eventName, AdjustCustomData customData, AdjustEvent adjustEvent) {
        if (customData != null) {
            adjustEvent.addCallbackParameter("cv", customData.getClientVersion());
            if (!loggedOut) {
                adjustEvent.addCallbackParameter("uidt", customData.getUidt());
            }
            adjustEvent.addCallbackParameter("tzo", customData.getTimezoneOffset());
            adjustEvent.addCallbackParameter("appv", customData.getAppVersion());
            adjustEvent.addCallbackParameter("chp", String.valueOf(customData.isPro()));

            if (customData.getPremium() != null) {
                adjustEvent.addCallbackParameter("php", String.valueOf(customData.getPremium()));
            }
            adjustEvent.addCallbackParameter("dna", customData.getDeviceName());
            adjustEvent.addCallbackParameter("dcid", String.valueOf(customData.getDeviceClassId()));
            if ("InAppPurchase".equals(eventName)) {
                adjustEvent.addCallbackParameter("iap", customData.getInAppPurchase());
                if (customData.getInAppPurchase().contains("gold")) {
                    adjustEvent.addCallbackParameter("ptr", customData.getPremiumTrigger());
                }
            }
            adjustEvent.addCallbackParameter("ucam", customData.getUtmCampaign());
            adjustEvent.addCallbackParameter("usrc", customData.getUtmSource());
            adjustEvent.addCallbackParameter("umed", customData.getUtmMedium());
            adjustEvent.addCallbackParameter("ucon", customData.getUtmContent());
            adjustEvent.addCallbackParameter("uter", customData.getUtmTerm());

        }
        return adjustEvent;
    }

    /**
     * For example, an elapsed time of 120000 ms with largeSession set is checked against 300000
     * ms, so no CoreActivity is tracked.
     */
    public void trackCoreActivityAuto(long elapsedTime, boolean largeSession) {
        final int THRESHOLD_MS_SHORT = 60 * 1000;
        final int THRESHOLD_MS_LONG = 5 * 60 * 1000;

        trackCoreActivity(elapsedTime, largeSession ? THRESHOLD_MS_LONG : THRESHOLD_MS_SHORT);
    }

    /**
     * Tracks any pending AppSession first, so that the CoreActivity that follows belongs to the
     * new session.
     */
    public void trackCoreActivity(long elapsedTime, long duration) {

        if (context == null) {
            AppLog.error("AdjustTracker", "AdjustTracker not initialized");
            return;
        }

        activityRunning = false;

        if (newSessionPending) {
            trackEvent("AppSession", createCustomData(context));
            newSessionPending = false;
            appSessionStarted = true;
            coreActivityTracked = false;
        }

        // a duration of -1 disables the minimum length check
        if (coreActivityTracked) {
            AppLog.debug("AdjustTracker", "No CoreActivity tracked: Session has already a CoreActivity");
        } else if (elapsedTime < duration && duration != -1) {
            AppLog.debug("AdjustTracker", "No CoreActivity tracked: Activity too short");
        } else {
            trackEvent("CoreActivity", createCustomData(context));
            coreActivityTracked = true;
        }

    }

    public void resume() {
        Adjust.onResume();
    }

    public void pause() {
        Adjust.onPause();
    }

    public void onActivityStarted() {
        activityCount++;
        AppLog.debug("AdjustTracker", "App started, activityCount: " + activityCount);
    }

    /**
     * Needs initialize to have set the context. If the orientation differs from the last stop, the
     * stop counts as a rotation: the new orientation is stored and the paused state is left
     * unchanged.
     */
    public void onActivityStopped() {
        activityCount--;

        int newOrientation = context.getResources().getConfiguration().orientation;
        AppLog.debug("AdjustTracker", "Orientation: " + newOrientation);
        if (lastOrientation == newOrientation) {
            if (activityCount <= 0) {
                if (appSessionStarted) {
                    // The pause is timed only when a session is active; otherwise it stays -1 and
                    // the 5-minute window is skipped.
                    pausedTimestamp = System.currentTimeMillis();
                }

                paused = true;
                AppLog.debug("AdjustTracker", "App paused, activityCount: " + activityCount);
            } else {
                paused = false;
                AppLog.debug("AdjustTracker", "App not paused, activityCount: " + activityCount);
            }
        } else {
            AppLog.debug("AdjustTracker", "App not paused: Orientation changed");
            lastOrientation = newOrientation;
        }
    }

    /**
     * Resets only when the app is paused with no visible activity; loggedOut, coreActivityTracked,
     * lastUidt and newSessionPending are kept.
     */
    public void onAppKilled() {
        if (paused && activityCount <= 0) {
            AppLog.debug("AdjustTracker", "App killed, activitycount: " + activityCount);
            pausedTimestamp = -1;
            appSessionStarted = false;
            sessionStarted = false;
            activityRunning = false;
            skipNextSession = false;
            currentScreen = "";
            paused = false;
        }
    }

    /**
     * Checks its cases in priority order: screen, skip flag, logout, user id change, running
     * session, pause, then active session. For example, a pause 3 minutes ago keeps the session
     * and returns false. A pause 6 minutes ago with one activity open returns true and clears
     * paused.
     */
    private boolean shouldTrackSession() {

        String currentUidt = ViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.get();

        if (!"main".equals(currentScreen)) {
            if ("register".equals(currentScreen)) {
                skipNextSession = false;
            }
            AppLog.debug("AdjustTracker", "No Session tracked: Not on mainscreen: " + currentScreen);
            return false;

        } else if (skipNextSession) {
            skipNextSession = false;
            return false;
        } else if (loggedOut) {
            loggedOut = false;
            paused = false;
            return true;
        } else if (!lastUidt.equals(currentUidt)) {
            return true;
        } else if (sessionStarted) {
            if (activityRunning) {
                AppLog.debug("AdjustTracker", "No Session tracked: Activity running");
                return false;
            } else if (paused) {
                newSessionPending = true;
                paused = false;
                AppLog.debug("AdjustTracker", "No Session tracked: Next CoreActivity will track new Session");
                return false;
            } else if (appSessionStarted) {
                AppLog.debug("AdjustTracker", "No Session tracked: AppSession active");
                return false;
            } else {
                return false;
            }
        } else if (paused) {
            if (pausedTimestamp != -1 && (pausedTimestamp + 5 * 60 * 1000) > System.currentTimeMillis()) {
                AppLog.debug("AdjustTracker", "No Session tracked: 5 minutes not passed");
                appSessionStarted = true;
                return false;
            } else if (activityCount > 1) {
                AppLog.debug("AdjustTracker", "No Session tracked: multiple screens open");
                return false;
            } else {
                appSessionStarted = false;
                paused = false;
                return true;
            }
        } else if (appSessionStarted) {
            AppLog.debug("AdjustTracker", "No Session tracked: AppSession active");
            return false;

        } else {
            return true;
        }

    }

    /**
     * Running and session-started move together, and any pending pause timestamp is dropped.
     */
    public void setActivityRunning(boolean activityRunning) {
        this.activityRunning = activityRunning;
        sessionStarted = activityRunning;
        pausedTimestamp = -1;
    }

    public void onUserLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
        appSessionStarted = false;
        AppLog.debug("AdjustTracker", "User logged out: " + loggedOut);
    }

    /**
     * Resets coreActivityTracked after a session, so the next CoreActivity is counted.
     */
    public void onScreenChanged(String screen) {
        currentScreen = screen;
        AppLog.debug("AdjustTracker", "Current screen: " + currentScreen);
        if (shouldTrackSession()) {
            trackEvent("AppSession", createCustomData(context));
            coreActivityTracked = false;
        }
    }

    /**
     * Never builds the premium trigger.
     */
    public void trackUtmParameters(String referrer, boolean fromReferral) {
        parseUtmParameters(referrer, fromReferral, false);
    }

    /**
     * Does nothing for a null referrer or when the app is in the background. UTM values are
     * overwritten only if the referrer contains "utm"; keys that are missing become "not_set", or
     * "referral"/"unknown" for source and medium when fromReferral is set. The trigger joins the
     * stored values with "|", for example "spring|referral|unknown|not_set|not_set".
     */
    public void parseUtmParameters(String referrer, boolean fromReferral, boolean trackPremiumTrigger) {
        if (referrer == null || !ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().isAppInForeground.get()) {
            return;
        }
        TrackingViewModel trackingViewModel = ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel();

        if (referrer.contains("utm")) {
            Map<String, String> query = parseQuery(referrer);
            if (query.containsKey("utm_source")) {
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmSource.set(query.get("utm_source"));
            } else if (fromReferral) {
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmSource.set("referral");
            } else {
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmSource.set("not_set");
            }
            if (query.containsKey("utm_campaign")) {
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmCampaign.set(query.get("utm_campaign"));
            } else {
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmCampaign.set("not_set");
            }
            if (query.containsKey("utm_medium")) {
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmMedium.set(query.get("utm_medium"));
            } else if (fromReferral) {
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmMedium.set("unknown");
            } else {
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmMedium.set("not_set");
            }
            if (query.containsKey("utm_content")) {
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmContent.set(query.get("utm_content"));
            } else {
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmContent.set("not_set");
            }
            if (query.containsKey("utm_term")) {
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmTerm.set(query.get("utm_term"));
            } else {
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().getTrackingViewModel().utmTerm.set("not_set");
            }
        }

        if (fromReferral && trackPremiumTrigger) {
            trackingViewModel.premiumTrigger.set(trackingViewModel.utmCampaign.get() + "|"
                    + trackingViewModel.utmSource.get() + "|"
                    + trackingViewModel.utmMedium.get() + "|"
                    + trackingViewModel.utmContent.get() + "|"
                    + trackingViewModel.utmTerm.get()
            );
        }
    }

    @NonNull
    private Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<>();
        for (String param : query.split("&")) {
            String[] parts = param.split("=");
            String key = parts[0];
            String value = parts.length > 1 ? parts[1] : "";
            result.put(key, value);
        }
        return result;
    }

}
