package com.dradatro.android.common.viewmodel;

import android.content.Context;

import com.dradatro.android.common.util.settings.SettingsInitializer;

import java.util.Locale;

/**
 * One voice of the voice feedback: its language, whether its audio pack is on the device (or
 * built in) and which pack version is installed. Gender 2 is a male voice.
 */
public class VoiceFeedbackLanguageInfo {

    /** Sounds (not speech) that every voice plays from the app's own audio. */
    public static final String[] LANGUAGE_INDEPENDENT_COMMANDS = {"beep", "cheering"};

    /** Version of the audio packs this app version plays. */
    private static final int CURRENT_VERSION = 2;

    public final SettingsInitializer<String> language = new SettingsInitializer<String>(String.class, null, null);
    /** Installed pack version; 0 when none is. */
    public final SettingsInitializer<Integer> version = new SettingsInitializer<Integer>(Integer.class, null, 0);
    public final SettingsInitializer<Boolean> isAvailable = new SettingsInitializer<Boolean>(Boolean.class, null, false);
    public final SettingsInitializer<Boolean> isBuiltIn = new SettingsInitializer<Boolean>(Boolean.class, null, false);

    private final String systemName;
    private String nameOfSpeaker;
    private int id;
    private int gender;

    /**
     * The version is given as stored, e.g. "0" or "_v2": its digits are the version.
     */
    public VoiceFeedbackLanguageInfo(String language, String version, String systemName) {
        this.language.set(language);
        String digits = version == null ? "" : version.replaceAll("[^0-9]", "");
        this.version.set(digits.length() == 0 ? 0 : Integer.parseInt(digits));
        this.systemName = systemName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNameOfSpeaker() {
        return nameOfSpeaker;
    }

    public void setNameOfSpeaker(String nameOfSpeaker) {
        this.nameOfSpeaker = nameOfSpeaker;
    }

    /** Name of the voice's audio folder. */
    public String getSystemName() {
        return systemName;
    }

    public int getCurrentVersionOfLanguage() {
        return CURRENT_VERSION;
    }

    /** A downloaded pack older than the one this app version plays. */
    public boolean isUpdateAvailable() {
        return isAvailable.get() && !isBuiltIn.get() && version.get() < CURRENT_VERSION;
    }

    public boolean isLanguageAvailableAndActual() {
        return isAvailable.get() && !isUpdateAvailable();
    }

    /** The language's name in the user's language, e.g. "German". */
    public String getLanguageLongFormat(Context context) {
        return new Locale(language.get()).getDisplayLanguage();
    }

    public String toString(Context context) {
        return getLanguageLongFormat(context) + " (" + nameOfSpeaker + ", id " + id + ", version " + version.get()
                + ", available " + isAvailable.get() + ", built in " + isBuiltIn.get() + ")";
    }
}
