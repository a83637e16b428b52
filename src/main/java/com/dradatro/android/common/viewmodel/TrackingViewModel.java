/*
 * Holds six text settings stored under their keys in the default shared preferences. Each returns
 * null until a value is stored, and restoreDefaultValue(true) removes the key again. User keeps
 * one instance, and resetUser does not clear it.
 */
package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.settings.SettingsInitializer;

/**
 * Campaign values (UTM) the install came with.
 */
public class TrackingViewModel {

    public final SettingsInitializer<String> utmSource = new SettingsInitializer<String>(String.class, "utmSource", null);
    public final SettingsInitializer<String> utmMedium = new SettingsInitializer<String>(String.class, "utmMedium", null);
    public final SettingsInitializer<String> utmCampaign = new SettingsInitializer<String>(String.class, "utmCampaign", null);
    public final SettingsInitializer<String> utmContent = new SettingsInitializer<String>(String.class, "utmContent", null);
    public final SettingsInitializer<String> utmTerm = new SettingsInitializer<String>(String.class, "utmTerm", null);
    public final SettingsInitializer<String> premiumTrigger = new SettingsInitializer<String>(String.class, "premiumTrigger", null);
}
