/*
 * Loads a preference screen and keeps it in step with the app's settings. onCreate calls
 * addPreferences before initSettings, so a subclass can look up its inflated preferences during
 * init. Between onResume and onPause, the key of every shared-preference change is passed to
 * SettingsInitializer.updateSetting.
 */
package com.dradatro.android.pushup.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.dradatro.android.common.util.settings.SettingsInitializer;
import com.dradatro.android.pushup.activities.SettingsActivity;

public abstract class BaseSettingsFragment extends PreferenceFragment {

    /**
     * A single listener instance is kept in a field so that the same object is registered in
     * onResume and unregistered in onPause.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            SettingsInitializer.updateSetting(key);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(sharedPreferenceListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(sharedPreferenceListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferences();
        initSettings();
        setHasOptionsMenu(true);
    }

    public SettingsActivity getSettingsActivity() {
        return (SettingsActivity) getActivity();
    }

    protected abstract void addPreferences();

    protected abstract void initSettings();
}
