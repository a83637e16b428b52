/*
 * Holds one SettingsInitializer per value; each is read lazily from the default shared preferences
 * under its key and stored again on every set. Constructing the fields registers each key with
 * SettingsInitializer, so a preference screen can update it by key. A second AppSettings instance
 * takes those keys over from the first.
 */
package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.settings.SettingsInitializer;

/**
 * Settings the server hands out (see AppSettingsUpdater), the saved promo code and the app start
 * bookkeeping.
 */
public class AppSettings {

    /**
     * An integer setting parses a stored String, such as one a list preference keeps, when it is
     * read; a value that fails to parse leaves the default 0.
     */
    public final SettingsInitializer<Integer> adRequestInterval = new SettingsInitializer<Integer>(Integer.class, "adRequestInterval", 0);
    public final SettingsInitializer<Integer> upsellingAdFrequencySessionCompleted = new SettingsInitializer<Integer>(Integer.class, "upsellingAdFrequencySessionCompleted", 0);
    public final SettingsInitializer<Integer> usersMeRequestGuardInterval = new SettingsInitializer<Integer>(Integer.class, "usersMeRequestGuardInterval", 0);
    public final SettingsInitializer<Boolean> enableCrossPromoScreen = new SettingsInitializer<Boolean>(Boolean.class, "enableCrossPromoScreen", false);
    public final SettingsInitializer<Boolean> loginRequiredForPromoCode = new SettingsInitializer<Boolean>(Boolean.class, "loginRequiredForPromoCode", false);
    public final SettingsInitializer<Boolean> isCompuwareTrackingEnabled = new SettingsInitializer<Boolean>(Boolean.class, "isCompuwareTrackingEnabled", false);
    public final SettingsInitializer<Boolean> liteToPremiumActive = new SettingsInitializer<Boolean>(Boolean.class, "liteToPremiumActive", false);
    /**
     * Of these flags only this one defaults to true, so it reads true until false is stored.
     */
    public final SettingsInitializer<Boolean> allowAppRating = new SettingsInitializer<Boolean>(Boolean.class, "allowAppRating", true);
    public final SettingsInitializer<String> promoCode = new SettingsInitializer<String>(String.class, "promoCode", "");
    public final SettingsInitializer<Integer> appStartCount = new SettingsInitializer<Integer>(Integer.class, "appStartCount", 0);
    /** Time of the first start in ms; 0 until the app has started once. */
    public final SettingsInitializer<Long> firstAppStart = new SettingsInitializer<Long>(Long.class, "firstAppStart", 0L);
}
