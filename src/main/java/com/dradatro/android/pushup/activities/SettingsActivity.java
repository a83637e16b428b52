/*
 * Puts one settings fragment into settings_container, chosen by the class name in the intent
 * extra, with the main settings as the fallback. The up arrow finishes the activity. Permission
 * results are passed through PermissionHelper to the fragment in the container, but only if it
 * implements PermissionListener.
 */
package com.dradatro.android.pushup.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.util.permission.PermissionHelper;
import com.dradatro.android.common.util.permission.PermissionListener;

/**
 * Hosts one settings screen: the fragment whose class name is in the "showFragment" extra, or the
 * main settings. Permission answers go to the shown fragment when it listens for them.
 */
public class SettingsActivity extends ActionBarActivity {

    /**
     * The value must be a fully qualified Fragment class name, because Fragment.instantiate loads
     * the class by that name.
     */
    public static final String EXTRA_SHOW_FRAGMENT = "showFragment";
    /** The main settings, shown without the extra. */
    private static final String SETTINGS_FRAGMENT = "com.dradatro.android.pushup.settings.SettingsFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // This runs only on a fresh start: after recreation the fragment manager restores the
        // earlier fragment itself, and adding another would put a second fragment in the
        // container.
        if (savedInstanceState == null) {
            String fragmentName = getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT);
            Fragment fragment = Fragment.instantiate(this, fragmentName != null ? fragmentName : SETTINGS_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(R.id.settings_container, fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen instead of going to a parent, so the user returns to whichever
        // screen started it.
        finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment is looked up when the result arrives, so the answer goes to whatever
        // fragment is in the container at that moment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_container);
        if (fragment instanceof PermissionListener) {
            PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, (PermissionListener) fragment);
        }
    }
}
