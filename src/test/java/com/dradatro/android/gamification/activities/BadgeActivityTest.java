/*
 * Checks the badge screen end to end. A user logs in and uploads a session of 12, the gamification
 * data is fetched, and the group named "Sessions" is picked from the first collection the loader
 * returns for the "squats" branch. That group's type and badge list go into the same intent extras
 * the me tab sends. The screen is then set up, its title and share menu are checked, the share
 * item is chosen, and its success message is looked for among the content view's children.
 */
package com.dradatro.android.gamification.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.gamification.GamificationServer;
import com.dradatro.android.gamification.data.BadgeGroup;
import com.dradatro.android.pushup.contentProvider.GamificationLoader;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The badge screen: a badge the server awarded is shown and shared.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeActivityTest {

    @Rule
    public final GamificationServer server = new GamificationServer();

    /** Sharing an awarded badge to Facebook goes through the sign-in stand-in and the server, then says so. */
    @Test
    public void awardedBadgeIsSharedToFacebook() throws Exception {
        server.logIn("anna@mail.example", "Anna");
        server.uploadSession(12);
        server.fetchGamification();
        Context context = RuntimeEnvironment.getApplication();
        // Stays null if no group is named "Sessions"; building the intent below then throws a
        // NullPointerException.
        BadgeGroup sessions = null;
        for (BadgeGroup group : new GamificationLoader(context, Collections.singletonList("squats")).getBadgeCollections()
                .getBadgeCollections().get(0).getBadgeGroups()) {
            if (group.getGroupName().equals("Sessions")) {
                sessions = group;
            }
        }

        // the extras the me tab's badge group sends
        Intent intent = new Intent(context, BadgeActivity.class)
                .putExtra("groupType", sessions.getType()).putExtra("badgeList", sessions.getBadges());
        final BadgeActivity activity = Robolectric.buildActivity(BadgeActivity.class, intent).setup().visible().get();
        TextView title = (TextView) activity.findViewById(R.id.fragment_badge_title);
        // The title text is read only after the title becomes visible, which is when a badge is
        // shown as selected.
        GamificationServer.waitFor("a selected badge", () -> title.getVisibility() == View.VISIBLE);
        assertEquals("1 session", title.getText().toString());
        MenuItem share = Shadows.shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share);
        assertTrue(share.isVisible());

        activity.onOptionsItemSelected(Shadows.shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share_facebook));

        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The expected message is the sharing_succeeded string formatted with the service's
        // display name, so the comparison follows the app's resources rather than a literal.
        final String shared = activity.getString(R.string.sharing_succeeded, activity.getString(R.string.facebook));
        // Only the direct children of android.R.id.content are compared, so the message must be
        // added at that level to be found.
        GamificationServer.waitFor("the share result", () -> {
            for (int i = 0; i < content.getChildCount(); i++) {
                View child = content.getChildAt(i);
                if (child instanceof TextView && shared.equals(((TextView) child).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }
}
