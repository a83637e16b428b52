package com.dradatro.android.pushup.viewmodel;

import com.dradatro.android.common.util.settings.SettingsInitializer;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.common.viewmodel.VoiceFeedbackLanguageInfo;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;

import java.util.List;

import gueei.binding.Observable;

/**
 * Voice feedback during sessions; the selected voice has the key of the settings screen's
 * language list. The voices themselves are the ones the app's cache knows.
 */
public class PushUpVoiceFeedbackSettings {

    public final SettingsInitializer<Boolean> enabled = new SettingsInitializer<Boolean>(Boolean.class, "VoiceFeedbackEnabled", true);
    /** 0 to 100. */
    public final SettingsInitializer<Integer> volume = new SettingsInitializer<Integer>(Integer.class, "VoiceFeedbackVolume", 100);
    /** Id of the selected voice (row id); 1 is the built-in voice. */
    public final SettingsInitializer<Integer> selectedLanguageId = new SettingsInitializer<Integer>(Integer.class, "vf_selected_language", 1);
    /** The voice of the selected id, as the cache holds it now. */
    public final Observable<VoiceFeedbackLanguageInfo> selectedLanguageInfo = new Observable<VoiceFeedbackLanguageInfo>(VoiceFeedbackLanguageInfo.class) {
        @Override
        public VoiceFeedbackLanguageInfo get() {
            return getLanguageInfo(selectedLanguageId.get());
        }
    };

    public List<VoiceFeedbackLanguageInfo> getLanguageInfos() {
        return cache().getVoiceFeedbackLanguages();
    }

    public VoiceFeedbackLanguageInfo getLanguageInfo(int id) {
        return cache().getVoiceFeedbackLanguageById(id);
    }

    /** The first voice of that language and gender (gender 0: any); null when there is none. */
    public VoiceFeedbackLanguageInfo getLanguageInfo(String language, int gender) {
        for (VoiceFeedbackLanguageInfo info : getLanguageInfos()) {
            if (info.language.get() != null && info.language.get().equals(language) && (gender == 0 || info.getGender() == gender)) {
                return info;
            }
        }
        return null;
    }

    private static FitnessAppCache cache() {
        return FitnessAppCache.getInstance(ViewModel.getInstance().getApplicationContext());
    }
}
