package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.settings.SettingsInitializer;

/**
 * App-wide state kept between starts: the server token, rating and version bookkeeping.
 */
public class GeneralSettings {

    /** Not stored: the app starts in the background until an activity is shown. */
    public final SettingsInitializer<Boolean> isAppInForeground = new SettingsInitializer<Boolean>(Boolean.class, null, false);
    public final SettingsInitializer<String> webserviceAccessToken = new SettingsInitializer<String>(String.class, "webserviceAccessToken", null);
    public final SettingsInitializer<Boolean> isFirstViewAfterLogin = new SettingsInitializer<Boolean>(Boolean.class, "isFirstViewAfterLogin", false);
    public final SettingsInitializer<Boolean> loginTracked = new SettingsInitializer<Boolean>(Boolean.class, "loginTracked", false);
    public final SettingsInitializer<Boolean> autoShareFacebook = new SettingsInitializer<Boolean>(Boolean.class, "autoShareFacebook", false);
    public final SettingsInitializer<Long> appRatingTimestamp = new SettingsInitializer<Long>(Long.class, "appRatingTimestamp", 0L);
    public final SettingsInitializer<Boolean> appRatingEnabled = new SettingsInitializer<Boolean>(Boolean.class, "appRatingEnabled", true);
    public final SettingsInitializer<Integer> appRatingRatedVersionCode = new SettingsInitializer<Integer>(Integer.class, "appRatingRatedVersionCode", -1);
    public final SettingsInitializer<Long> appRatingLastDisplayTime = new SettingsInitializer<Long>(Long.class, "appRatingLastDisplayTime", 0L);
    /** Set when this install replaced an older app version that kept no version code. */
    public final SettingsInitializer<Boolean> isUpgrade = new SettingsInitializer<Boolean>(Boolean.class, "isUpgrade", false);
    public final SettingsInitializer<Integer> lastSeenWhatsNewVersion = new SettingsInitializer<Integer>(Integer.class, "lastSeenWhatsNewVersion", -1);
    /** -1: no version code stored yet. */
    public final SettingsInitializer<Integer> versionCode = new SettingsInitializer<Integer>(Integer.class, "versionCode", -1);
}
