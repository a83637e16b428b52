/*
 * Keeps three on/off flags in a private SharedPreferences file and caches them in fields. A single
 * lazily created instance reads all three flags once, when it is built. After that, the getters
 * return the cached fields. The setters write to storage and then update the cache, so the two
 * agree after a set.
 */
package com.dradatro.android.pushup.database;

import android.content.Context;
import android.content.SharedPreferences;

public class PushUpPreferences {

    private static PushUpPreferences instance;

    private static final String PREFS_KEY_FILE = "store_dradatro_push_up";

    private static final String PREFS_KEY_FIRST_APP_LAUNCH = "first_app_launch";
    private static final String PREFS_KEY_SHOW_INSTRUCTION_DIALOG = "show_instruction_dialog";
    private static final String PREFS_KEY_SHOW_USAGE_DIALOG = "show_usage_dialog";

    private SharedPreferences preferences;

    private boolean firstAppLaunch;
    private boolean showInstructionDialog;
    private boolean showUsageDialog;

    private PushUpPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_KEY_FILE, Context.MODE_PRIVATE);

        loadPreferences();
    }

    /**
     * Creates the instance with the Context of the first caller. Later calls ignore their context
     * argument and return that same instance.
     */
    public static PushUpPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new PushUpPreferences(context);
        }
        return instance;
    }

    /* load all preferences */

    private void loadPreferences() {
        loadFirstAppLaunch();
        loadInstructionDialog();
        loadUsageDialog();
    }

    /**
     * A flag that was never stored reads as true, so a fresh install counts as a first launch. The
     * same default applies to both dialog flags.
     */
    private void loadFirstAppLaunch() {
        firstAppLaunch = preferences.getBoolean(PREFS_KEY_FIRST_APP_LAUNCH, true);
    }

    private void loadInstructionDialog() {
        showInstructionDialog = preferences.getBoolean(PREFS_KEY_SHOW_INSTRUCTION_DIALOG, true);
    }

    public boolean isShowInstructionDialog() {
        return showInstructionDialog;
    }

    public void setShowInstructionDialog(boolean showInstructionDialog) {
        // commit() writes synchronously before the cached field changes, so a later read from the
        // getter matches what is stored.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(PREFS_KEY_SHOW_INSTRUCTION_DIALOG, showInstructionDialog);
        edit.commit();
        this.showInstructionDialog = showInstructionDialog;
    }

    private void loadUsageDialog() {
        showUsageDialog = preferences.getBoolean(PREFS_KEY_SHOW_USAGE_DIALOG, true);
    }

    public boolean isShowUsageDialog() {
        return showUsageDialog;
    }

    public void setShowUsageDialog(boolean showUsageDialog) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(PREFS_KEY_SHOW_USAGE_DIALOG, showUsageDialog);
        edit.commit();
        this.showUsageDialog = showUsageDialog;
    }

}
