package com.dradatro.android.common;

import android.content.Context;
import android.graphics.Typeface;

import com.dradatro.android.common.notification.NotificationDataProvider;
import com.dradatro.android.common.util.permission.PermissionHelper;
import com.dradatro.android.tracking.TrackingReporter;
import com.dradatro.android.webservice.WebserviceHooks;

import at.dradatro.server.comm.resources.data.promotion.ProductSettings;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.user.MeResponse;

/**
 * What an app built on the common code says about itself: names, store links, which tracking it
 * uses, the server environment and its edition (lite or pro).
 */
public abstract class ProjectConfiguration {

    /**
     * Hook an app may give its activities; none of this app's activities calls into it yet.
     */
    public interface ActivityInterceptor {
    }

    public abstract ActivityInterceptor getActivityInterceptor();

    public abstract String getAppname(Context context);

    public abstract String getApplicationLogTag();

    public abstract Typeface getAppTypeface();

    /** Notification type (and tag) of the app's reminder. */
    public abstract String getAppNotificationType();

    /** Texts of the app's own notifications; null keeps the texts the notification came with. */
    public abstract NotificationDataProvider getNotificationManager();

    /** Branch of the app family, e.g. "squats", used in server links. */
    public abstract String getTargetAppBranch();

    public abstract String getGamificationAppBranch();

    public abstract String getLeaderBoardApplicationName();

    public abstract String getProAppMarketUrl();

    public abstract boolean isPro();

    public abstract boolean isDeveloperVersion();

    public abstract boolean isScreenshotMode();

    /** True when the code was handled locally, so it is not sent to the server. */
    public abstract boolean checkAndValidateSpecialPromo(String promoCode);

    public abstract boolean useCustomEnviroment();

    /** Server base URL of the custom environment. */
    public abstract String getCustomBaseUrlProduction();

    public abstract boolean useProductionEnvironment();

    public abstract boolean isAppRedirectSupported();

    public abstract boolean isDocomoSupported(Context context);

    public abstract boolean allowAppStartCloseEvents();

    public abstract boolean isAppTrackingSupported();

    public abstract boolean isAppSessionTrackingEnabled();

    public abstract boolean isGoogleAnalyticsTrackingEnabled();

    public abstract boolean isApptimizeEnabled();

    public abstract boolean isPushWooshEnabled();

    public abstract boolean isCompuwareTrackingEnabled();

    public abstract String getAdjustToken();

    /** Null for events this app does not send. */
    public abstract String getAdjustEventToken(String eventName);

    public abstract void onUserLoggedOut(Context context);

    /** The user or the unlocked features changed: the app brings what it shows up to date. */
    public abstract void updateUi(Context context);

    /** The login and main screens and what the app shows after login (what's new, onboarding). */
    public abstract WhatsNewConfiguration getAppStartConfiguration();

    public abstract PermissionHelper getPermissionHelper();

    /** Where screens, events and login steps are reported. */
    public abstract TrackingReporter getTrackingReporter();

    /** Hooks the web service reports requests, events and errors to. */
    public abstract WebserviceHooks getInterceptor();

    /** The server's answer to "me" after a login or a refresh. */
    public abstract void handleUsersMeResponse(MeResponse response);

    /** A promotion the server reports as active for the user. */
    public abstract void validateAndSetPromoFeatures(RedeemPromoCodeResponse promotion);

    /** The products the server reports for the user (null when it reports none). */
    public abstract void validateAndSetProductFeatures(ProductSettings products);
}
