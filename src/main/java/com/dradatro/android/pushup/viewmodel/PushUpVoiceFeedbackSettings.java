package com.dradatro.android.pushup.viewmodel;

import com.dradatro.android.common.util.settings.SettingsInitializer;

/**
 * Voice feedback during sessions; the selected voice has the key of the settings screen's
 * language list.
 */
public class PushUpVoiceFeedbackSettings {

    public final SettingsInitializer<Boolean> enabled = new SettingsInitializer<Boolean>(Boolean.class, "VoiceFeedbackEnabled", true);
    /** 0 to 100. */
    public final SettingsInitializer<Integer> volume = new SettingsInitializer<Integer>(Integer.class, "VoiceFeedbackVolume", 100);
    /** Id of the selected voice (row id); 1 is the built-in voice. */
    public final SettingsInitializer<Integer> selectedLanguageId = new SettingsInitializer<Integer>(Integer.class, "vf_selected_language", 1);
}
