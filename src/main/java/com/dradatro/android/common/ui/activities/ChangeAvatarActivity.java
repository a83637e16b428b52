/*
 * Builds its own container view, adds the crop fragment to it and shows the "use" item only after
 * the fragment reports that a picture has finished loading. The fragment calls
 * onLoadingStateChanged, which stores the state and rebuilds the menu. Choosing the item finds the
 * fragment again by its tag and asks it for the cropped file.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.dradatro.android.common.fragments.ChangeAvatarFragment;
import com.deep.squat.exercise.master.R;

import java.io.File;

/**
 * Hosts {@link ChangeAvatarFragment}: the picked picture is cropped there, and "use" hands the
 * cropped file back to the caller as the extra "photoPath" (RESULT_OK).
 */
public class ChangeAvatarActivity extends AppCompatActivity implements ChangeAvatarFragment.ChangeAvatarListener {
    /**
     * Tag under which onCreate adds the fragment and under which the "use" item looks it up again.
     */
    private static final String FRAGMENT_TAG = "changeAvatar";

    /** Whether a picture is loaded, so that "use" can be offered. */
    private boolean imageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The transaction finds its container by this id, so the view made in code needs it.
        container.setId(R.id.gamif_change_avatar_container);
        setContentView(container);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // When the activity is re-created, the fragment manager restores the fragment itself, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.gamif_change_avatar_container, ChangeAvatarFragment.newInstance(), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt on each invalidation, so the item's visibility always follows
        // imageLoaded.
        menu.add(Menu.NONE, R.id.gamif_change_avatar_done, Menu.NONE, R.string.gamif_change_avatar_done)
                .setVisible(imageLoaded)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.gamif_change_avatar_done) {
            ChangeAvatarFragment fragment = (ChangeAvatarFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            // With no fragment or no file yet, the screen stays open, but the tap still counts as
            // handled.
            File avatarFile = fragment == null ? null : fragment.getAvatarFile();
            if (avatarFile != null) {
                setResult(RESULT_OK, new Intent().putExtra("photoPath", avatarFile.getAbsolutePath()));
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoadingStateChanged(boolean finished) {
        imageLoaded = finished;
        // Makes onCreateOptionsMenu run again with the new state.
        supportInvalidateOptionsMenu();
    }
}
