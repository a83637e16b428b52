/*
 * Reports login, registration, screen and event activity to Google Analytics. When the project
 * configuration switches them on, it also passes parts of that activity to AdjustTracker,
 * ApptimizeUtil and PushWooshHelper. The constructor copies three configuration flags once. The
 * analytics Tracker is created lazily by ensureTrackerReady on the first report that needs it,
 * using the staging or live property id. That same method re-sends the user dimensions whenever
 * the stored membership status changes. reportScreenView and reportEvent are the two paths that
 * send Analytics hits, and the login methods report through reportEvent.
 */
package com.dradatro.android.common.util.tracking;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.tracking.TrackingReporter;

import gueei.binding.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GoogleAnalyticsTracker implements TrackingReporter {
    /**
     * Last screen passed on by reportScreenView; a repeat of the same name skips PushWoosh and
     * Analytics but still reaches AdjustTracker.
     */
    private String currentScreen;
    /**
     * Membership status last written into the tracker by updateUserDimensions; ensureTrackerReady
     * compares the current status against it to decide whether to re-send the dimensions.
     */
    private String lastMembershipStatus;
    /**
     * Gates every AdjustTracker call in sendHit and reportScreenView.
     */
    protected boolean sessionTrackingEnabled = true;
    /**
     * When true, showDebugToast shows each screen and event message as a long toast.
     */
    protected boolean toastEnabled = false;
    /**
     * Null until ensureTrackerReady finds a property id; after that it is reused for every hit.
     */
    protected Tracker tracker;
    protected boolean analyticsEnabled = false;
    protected boolean developerVersion = false;

    /**
     * Flags are read once here, so later configuration changes do not reach an existing instance.
     */
    public GoogleAnalyticsTracker(Context context) {
        ProjectConfiguration prConfiguration = ApplicationStatus.getInstance().getProjectConfiguration();
        this.sessionTrackingEnabled = prConfiguration.isAppSessionTrackingEnabled();
        this.analyticsEnabled = prConfiguration.isGoogleAnalyticsTrackingEnabled();
        this.developerVersion = prConfiguration.isDeveloperVersion();
    }

    public void onInit(Context applicationContext) {
    }

    /**
     * loginProvider -1 sends no Analytics event. Otherwise the action is the provider name and the
     * label is uidt. The ApptimizeUtil events go out whenever Apptimize is enabled, even for -1.
     */
    @Override
    public void trackLoginComplete(Context context, int loginProvider, boolean isNewUser, String uidt, boolean isFirstSessionForUidt) {
        if (ensureTrackerReady(context) && loginProvider != -1) {
            reportEvent(context, "login", getLoginProviderName(loginProvider), uidt, null);
        }
        if (ApplicationStatus.getInstance().getProjectConfiguration().isApptimizeEnabled()) {
            ApptimizeUtil apptimize = ApptimizeUtil.getInstance();
            apptimize.trackEvent("login_registration_done");
            apptimize.trackEvent("existing_user_login_done");
            // Only providers 1 to 3 add a provider-specific event; for example, provider 2 sends
            // the two generic events plus "existing_user_login_done_facebook".
            switch (loginProvider) {
                case 1:
                    apptimize.trackEvent("existing_user_login_done_email");
                    return;
                case 2:
                    apptimize.trackEvent("existing_user_login_done_facebook");
                    return;
                case 3:
                    apptimize.trackEvent("existing_user_login_done_google");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Maps provider codes 1 to 5 to names, and anything else to "none"; for example, 3 gives
     * "gplus" and -1 gives "none".
     */
    @NonNull
    public String getLoginProviderName(int loginProvider) {
        String platform;
        switch (loginProvider) {
            case 1:
                platform = "dradatro";
                break;
            case 2:
                platform = "facebook";
                break;
            case 3:
                platform = "gplus";
                break;
            case 4:
                platform = "skip";
                break;
            case 5:
                platform = "docomo";
                break;
            default:
                platform = "none";
                break;
        }
        return platform;
    }

    /**
     * The first report goes out on every call while the tracker is ready. The second goes out only
     * the first time, guarded by the persisted loginTracked setting.
     */
    @Override
    public void trackLoginFailure(Context context, int loginProvider) {
        if (ensureTrackerReady(context)) {
            reportEvent(context, "login", getLoginProviderOrSkip(loginProvider), "conflicting_user", null);
        }
        if (ensureTrackerReady(context) && loginProvider != -1) {
            Observable loginTracked = ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().loginTracked;
            if (!((Boolean) loginTracked.get()).booleanValue()) {
                // The flag is set before reporting, so every later failure skips this branch even
                // if the report does not arrive.
                loginTracked.set(Boolean.valueOf(true));
                // The event value is the app start count widened to Long; a count of 4 is sent as
                // 4L.
                reportEvent(context, "login", getLoginProviderOrSkip(loginProvider), "error.conflicting_user", Long.valueOf((long) ViewModel.getInstance().getSettingsViewModel().getAppSettings().appStartCount.get().intValue()));
            }
        }
    }

    /**
     * The screen view goes through sendScreenView, which reaches AdjustTracker only, not
     * Analytics.
     */
    @Override
    public void trackLoginType(Context context, int signUp, String label) {
        sendScreenView(context, "Registration");
        if (ApplicationStatus.getInstance().getProjectConfiguration().isApptimizeEnabled()) {
            ApptimizeUtil apptimize = ApptimizeUtil.getInstance();
            apptimize.trackEvent("login_registration_done");
            apptimize.trackEvent("new_user_registration_done");
            switch (signUp) {
                case 1:
                    apptimize.trackEvent("new_user_registration_done_email");
                    return;
                case 2:
                    apptimize.trackEvent("new_user_registration_done_facebook");
                    return;
                case 3:
                    apptimize.trackEvent("new_user_registration_done_google");
                    return;
                default:
                    return;
            }
        }
    }

    public boolean isSessionTrackingEnabled() {
        return this.sessionTrackingEnabled;
    }

    /**
     * Exceptions from AdjustTracker are swallowed so that a tracking failure never reaches the
     * calling screen.
     */
    protected void sendHit(Context context, String slot, AdjustCustomData adjustCustomData) {
        if (this.sessionTrackingEnabled) {
            try {
                AdjustTracker.getInstance().trackEvent(slot, adjustCustomData);
            } catch (Exception e) {
            }
        }
    }

    protected void sendScreenView(Context context, String screenName) {
        sendHit(context, screenName, AdjustTracker.createCustomData(context));
    }

    /**
     * Returns false when analytics is off or the context is null. Otherwise it creates the tracker
     * on first use, or refreshes the user dimensions if the membership status has changed since
     * the last refresh. If no property id is found, the tracker stays null and the next call tries
     * again.
     */
    protected boolean ensureTrackerReady(Context context) {
        if (!this.analyticsEnabled || context == null) {
            return false;
        }
        if (this.tracker == null) {
            String propertyId = context.getString(this.developerVersion ? AppResources.StringIds.flavor_google_analytics_id_staging : AppResources.StringIds.flavor_google_analytics_id_live);
            String appName = getAppName(context);
            if (propertyId == null) {
                return false;
            }
            this.tracker = GoogleAnalytics.getInstance(context).newTracker(propertyId);
            this.tracker.setAppName(appName);
            // Sends the user dimensions right after creation, so the new tracker carries the user
            // id before the first caller hit.
            updateUserDimensions();
        } else if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().membershipStatus.get().equals(this.lastMembershipStatus)) {
            updateUserDimensions();
        }
        return true;
    }

    protected String getAppName(Context context) {
        return context.getString(AppResources.StringIds.flavor_google_analytics_app_name);
    }

    /**
     * Sets the "&uid" field on the tracker, to uidt when logged in and to null otherwise. It then
     * records the membership status and sends one app-view hit carrying the custom dimensions.
     */
    private void updateUserDimensions() {
        if (this.analyticsEnabled) {
            User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
            String uidt = user.isUserLoggedIn() ? user.uidt.get() : null;
            this.tracker.set("&uid", uidt);
            this.lastMembershipStatus = user.membershipStatus.get();
            if (user.isUserLoggedIn()) {
                Date loginDate = new Date(user.loginDate.get().longValue());
                // The login date is formatted as yyyy-MM-dd in the device's default time zone;
                // dimensions 1 to 4 carry login date, age, gender and membership status.
                HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder().setCustomDimension(1, new SimpleDateFormat("yyyy-MM-dd").format(loginDate)).setCustomDimension(2, String.valueOf(user.getAge())).setCustomDimension(3, user.gender.get()).setCustomDimension(4, user.membershipStatus.get());
                if (uidt != null) {
                    builder.setCustomDimension(7, uidt);
                }
                this.tracker.send(builder.build());
                return;
            }
            // A logged-out user only gets dimension 4, set to "logged_out".
            this.tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(4, "logged_out").build());
        }
    }

    /**
     * Same names as getLoginProviderName for codes 1 to 4, but code 5 and any unknown code give
     * "skip"; for example, -1 gives "skip" rather than "none".
     */
    private String getLoginProviderOrSkip(int signUp) {
        String reg;
        switch (signUp) {
            case 1:
                reg = "dradatro";
                break;
            case 2:
                reg = "facebook";
                break;
            case 3:
                reg = "gplus";
                break;
            case 4:
                reg = "skip";
                break;
            default:
                reg = "skip";
                break;
        }
        return reg;
    }

    /**
     * AdjustTracker is told about every call. PushWoosh, the toast and Analytics only hear about a
     * change of screen, and currentScreen is updated before the analytics check, so repeats are
     * filtered even when analytics is off.
     */
    @Override
    public void reportScreenView(Activity activity, String screenName) {
        if (isSessionTrackingEnabled()) {
            AdjustTracker.getInstance().onScreenChanged(screenName);
        }
        if (this.currentScreen == null || !this.currentScreen.equals(screenName)) {
            this.currentScreen = screenName;
            if (PushWooshHelper.isEnabled()) {
                PushWooshHelper.sendScreenOpen(activity, screenName);
            }
            String message = "screen:" + screenName;
            showDebugToast(activity, message);
            if (this.analyticsEnabled) {
                AppLog.debug("DradatroCommonTracker", message);
                if (activity != null && ensureTrackerReady(activity)) {
                    // The screen name stays set on the tracker, so later event hits from
                    // reportEvent are attributed to this screen too.
                    this.tracker.setScreenName(screenName);
                    this.tracker.send(new HitBuilders.AppViewBuilder().build());
                }
            }
        }
    }

    @Override
    public void reportEvent(Context context, String category, String action, String label, Long value) {
        String message = "event: category:" + category + "   action: " + action + "  label: " + label + " value:" + value;
        showDebugToast(context, message);
        if (this.analyticsEnabled) {
            AppLog.debug("DradatroCommonTracker", message);
            if (ensureTrackerReady(context)) {
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
                if (value != null) {
                    builder.setValue(value.longValue());
                }
                this.tracker.send(builder.build());
            }
        }
    }

    /**
     * Does nothing unless toastEnabled is set.
     */
    protected void showDebugToast(Context context, String message) {
        if (this.toastEnabled) {
            try {
                // Exceptions, such as from a thread without a looper, are swallowed.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }
    }
}
