/*
 * Shows the badge detail screen, which hosts BadgeFragment, and lets the user share a fulfilled
 * badge through SocialMediaPoster. The fragment reports each selected badge to onBadgeSelected.
 * That method records whether the badge is fulfilled, keeps the badge if it is, and rebuilds the
 * menu so the share item shows only for fulfilled badges. The share menu items post the stored
 * badge's title and awarded URL. The poster then calls back onShareProgress, onShareSuccess or
 * onShareFailure, which toggle the sharing flag and progress indicator and show a snackbar. Resume
 * and activity results are passed on to the Facebook session manager.
 */
package com.dradatro.android.gamification.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dradatro.android.common.sharing.facebook.FacebookSessionManager;
import com.dradatro.android.common.ui.activities.base.TitledActivity;
import com.dradatro.android.common.ui.snackbar.SnackbarConfig;
import com.dradatro.android.common.ui.snackbar.Snackbar;
import com.dradatro.android.common.util.ShareResultListener;
import com.dradatro.android.common.util.SocialMediaPoster;
import com.dradatro.android.common.util.events.EventManager;
import com.dradatro.android.gamification.R;
import com.dradatro.android.gamification.data.Badge;
import com.dradatro.android.gamification.events.BadgeSharedEvent;
import com.dradatro.android.gamification.leaderboard2.BadgeFragment;

/**
 * {@link TitledActivity} that displays badge details. This Activity launches {@link BadgeFragment}.
 * <p/>
 * Parameters read by {@link BadgeFragment}:<br/>
 * <ul>
 * <li>badgeList: List of all badges that can be selected as serializable extra</li>
 * <li>groupType: BadgeGroupType of the selected group as serializable extra</li>
 * </ul>
 */
public class BadgeActivity extends TitledActivity implements ShareResultListener, BadgeFragment.BadgeSelectionListener {
    /** Handles all sharing actions */
    private SocialMediaPoster sharer;
    /** Indicates if the selected badge has been fulfilled yet. */
    private boolean fulfilled = false;
    /** Indicates if the sharing of the badge has been started. */
    private boolean sharing = false;
    /** Reference to the last selected fulfilled badge. Is not null if fulfilled is true. */
    private Badge badge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Registering this activity as listener is what routes the three share callbacks below
        // back here.
        sharer = new SocialMediaPoster(this);
        sharer.setListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_share, menu);

        // don't allow sharing if badge is not yet achieved
        MenuItem share = menu.findItem(com.dradatro.android.gamification.R.id.menu_share);
        // A running share takes precedence: the item is hidden whatever the badge state, and
        // otherwise it is visible only for a fulfilled badge.
        if (sharing) {
            share.setVisible(false);
        } else {
            share.setVisible(fulfilled);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes this activity to the shared Facebook session manager on every resume.
        FacebookSessionManager.getInstance(this).onResume(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Fragment createFragment() {
        return BadgeFragment.newInstance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Result defaults to true. Home finishes the activity and the three share ids post the
        // stored badge. Other ids reach super only when a fulfilled badge is stored; before one is
        // selected, every non-home id returns true without super.
        boolean result = true;
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            if (badge != null) {
                if (id == R.id.menu_share_facebook) {
                    sharer.postToFacebook(badge.getTitle(), badge.getAwardedBadgeUrl());
                } else if (id == R.id.menu_share_gplus) {
                    sharer.postToGooglePlus(badge.getTitle(), badge.getAwardedBadgeUrl());
                } else if (id == R.id.menu_share_twitter) {
                    sharer.postToTwitter(badge.getTitle(), badge.getAwardedBadgeUrl());
                } else {
                    result = super.onOptionsItemSelected(item);
                }
            }
        }
        return result;
    }

    @Override
    public void onBadgeSelected(Badge badge) {
        // Only a fulfilled badge replaces the stored reference, so after an unfulfilled one is
        // selected `badge` still holds the previous fulfilled badge, while the share item is
        // hidden because fulfilled is false.
        fulfilled = badge.isFulfilled();
        if (fulfilled) {
            // keep reference to fulfilled badge
            this.badge = badge;
        }
        // fulfilled state changed -> recreate menu
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onShareProgress(int whatsRunning) {
        // Setting the flag makes any menu rebuild during the post hide the share item.
        sharing = true;
        showProgress();
    }

    @Override
    public void onShareSuccess(int whatsRunning, boolean success, String error) {
        sharing = false;
        hideProgress();

        if (success) {
            // name of the network the badge was shared to
            int socialMedia;
            // The poster's running code picks the network name: 2 gives google_plus, 4 twitter, 8
            // facebook, and any other code the generic social_sharing. For example, code 4 fills
            // sharing_succeeded with the twitter string.
            switch (whatsRunning) {
            case 2:
                socialMedia = com.dradatro.android.gamification.R.string.google_plus;
                break;
            case 4:
                socialMedia = com.dradatro.android.gamification.R.string.twitter;
                break;
            case 8:
                socialMedia = com.dradatro.android.gamification.R.string.facebook;
                break;
            default:
                socialMedia = com.dradatro.android.gamification.R.string.social_sharing;
                break;
            }

            SnackbarConfig config = new SnackbarConfig.Builder()
                    .duration(3000)
                    .backgroundColor(0xFF99CC00)
                    .height(-2)
                    .marginRes(R.dimen.default_gap)
                    .build();
            String message = getString(com.dradatro.android.gamification.R.string.sharing_succeeded, getString(socialMedia));
            Snackbar.make(this, message, config).show();
            // The BadgeSharedEvent is fired only on a successful share, after the message is
            // shown.
            EventManager.getInstance().fire(new BadgeSharedEvent());
        } else if (error != null) {
            SnackbarConfig config = new SnackbarConfig.Builder()
                    .duration(3000)
                    .backgroundColor(0xFFFF4444)
                    .height(-2)
                    .marginRes(R.dimen.default_gap)
                    .build();
            Snackbar.make(this, error, config).show();
        }
    }

    @Override
    public void onShareFailure(int whatsRunning, String error) {
        // A null error shows nothing, but the sharing flag is still cleared and the progress
        // hidden either way.
        if (error != null) {
            SnackbarConfig config = new SnackbarConfig.Builder()
                    .duration(3000)
                    .backgroundColor(0xFFFF4444)
                    .height(-2)
                    .marginRes(R.dimen.default_gap)
                    .build();
            Snackbar.make(this, error, config).show();
        }
        sharing = false;
        hideProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the Facebook session manager after the superclass has
        // handled it.
        FacebookSessionManager.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }
}
