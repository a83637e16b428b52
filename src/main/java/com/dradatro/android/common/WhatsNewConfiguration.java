package com.dradatro.android.common;

import android.os.Bundle;

import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.Collections;
import java.util.List;

/**
 * What the app shows around login: the class names of its login screen and main screen,
 * the version its what's-new pages were written for, those pages (one
 * argument bundle per page) and the features the onboarding after registration asks about.
 */
public class WhatsNewConfiguration {

    private final String loginActivityClassName;
    private final String mainActivityClassName;
    private final int versionCode;
    private final boolean onboardingEnabled;
    private final List<String> featureNames;
    private final List<Bundle> whatsNewViewModels;

    public WhatsNewConfiguration(String loginActivityClassName, String mainActivityClassName, int versionCode,
                                 boolean onboardingEnabled, List<String> featureNames, List<Bundle> whatsNewPages) {
        this.loginActivityClassName = loginActivityClassName;
        this.mainActivityClassName = mainActivityClassName;
        this.versionCode = versionCode;
        this.onboardingEnabled = onboardingEnabled;
        this.featureNames = featureNames == null ? Collections.<String>emptyList() : featureNames;
        this.whatsNewViewModels = whatsNewPages == null ? Collections.<Bundle>emptyList() : whatsNewPages;
    }

    /** Class name of the login activity. */
    public String getLoginActivityClassName() {
        return loginActivityClassName;
    }

    /** Class name of the main activity. */
    public String getMainActivityClassName() {
        return mainActivityClassName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /** Onboarding is due until its Done has stored the user's own height and weight (or the server brought them). */
    public boolean isOnboardingEnabled() {
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        return onboardingEnabled && (user.isDefaultHeight.get() || user.isDefaultWeight.get());
    }

    public List<String> getFeatureNames() {
        return featureNames;
    }

    /** Arguments of the what's-new pages, in order. */
    public List<Bundle> getWhatsNewViewModels() {
        return whatsNewViewModels;
    }
}
