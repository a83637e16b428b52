/*
 * Drives the me tab fragment inside a bare activity with native graphics, so views get real sizes
 * and their pixels can be read. meTabAfterASession logs a user in, uploads a session of 12, adds
 * the fragment and waits for four record rows and at least one badge row. The first test then
 * checks the record, the badge progress and the row's layout, draws the Sessions group to a bitmap
 * to compare colours, and taps it to read the badge screen's intent. The second test taps the
 * avatar, answers the avatar screen with a JPEG path and waits for the user's avatar URL.
 */
package com.dradatro.android.gamification.leaderboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ui.activities.ChangeAvatarActivity;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gamification.GamificationServer;
import com.dradatro.android.gamification.activities.BadgeActivity;
import com.dradatro.android.gamification.data.Badge;
import com.dradatro.android.gamification.view.StackedBadgeLayout;
import com.dradatro.android.pushup.fragments.PushUpMeFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The me tab against the stand-in server: records, badges, the badge screen and the avatar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeFragmentTest {

    @Rule
    public final GamificationServer server = new GamificationServer();

    /** After a session the tab shows the record and the badge the server awarded, its count right of its bar; tapping its group opens the badge screen. */
    @Test
    public void awardedBadgeIsShownAndOpensTheBadgeScreen() throws Exception {
        FragmentActivity activity = meTabAfterASession("anna@mail.example", "Anna");
        LinearLayout records = (LinearLayout) activity.findViewById(R.id.fragment_me_container_records);
        LinearLayout badges = (LinearLayout) activity.findViewById(R.id.fragment_me_container_badges);
        // this app's branch comes first
        TextView record = (TextView) records.getChildAt(0).findViewById(R.id.layout_me_record_value);
        // The session of 12 is the user's only session, so it is also the record.
        assertEquals("12", record.getText().toString());
        View row = badges.getChildAt(0);
        TextView progress = (TextView) row.findViewById(R.id.layout_me_badges_section_progress_text);
        // Progress reads earned over total for the branch: one of seven.
        assertEquals("1/7", progress.getText().toString());
        View icon = row.findViewById(R.id.layout_me_badge_section_app_icon);
        View bar = row.findViewById(R.id.layout_me_badge_section_app_progress);
        // Widths must be positive first; otherwise the order check below could pass with zero-size
        // views at the same x.
        assertTrue(progress.getWidth() > 0 && bar.getWidth() > 0);
        // Requires the order icon, bar, progress text from left to right, with the text ending
        // inside the row. For example, text at 300 to 340 in a row 360 wide passes, and text
        // ending at 380 fails.
        assertTrue(icon.getRight() <= bar.getLeft() && bar.getRight() <= progress.getLeft() && progress.getRight() <= row.getWidth());
        // The shown name must start with the user's name and a space; what follows is not checked.
        assertTrue(((TextView) activity.findViewById(R.id.fragment_me_user_name)).getText().toString().startsWith("Anna "));

        // the earned badge and, in its corner, the next one to earn show the server's pictures, one colour each
        final StackedBadgeLayout sessions = findGroup(badges, "Sessions");
        final View earned = sessions.getChildAt(0);
        final View next = sessions.getChildAt(1);
        // Pictures arrive asynchronously; until they do, the views hold a non-bitmap drawable and
        // drawing would give the wrong colours.
        GamificationServer.waitFor("badge pictures", () -> loaded(earned) && loaded(next));
        // The group is drawn into its own bitmap, so its children's getLeft and getTop values map
        // directly to pixels.
        Bitmap shot = Bitmap.createBitmap(sessions.getWidth(), sessions.getHeight(), Bitmap.Config.ARGB_8888);
        sessions.draw(new Canvas(shot));
        // Samples 4 px inside the earned badge's top-left corner and the next badge's bottom-right
        // corner, so that each point reads only one picture.
        assertColour(0xFFC107, shot.getPixel(earned.getLeft() + 4, earned.getTop() + 4));
        assertColour(0x607D8B, shot.getPixel(next.getRight() - 4, next.getBottom() - 4));

        sessions.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BadgeActivity.class.getName(), started.getComponent().getClassName());
        // The extra is read back as the list the badge screen receives: the group's three badges,
        // the first one earned.
        @SuppressWarnings("unchecked")
        List<Badge> list = (List<Badge>) started.getSerializableExtra("badgeList");
        assertEquals(3, list.size());
        assertTrue(list.get(0).isFulfilled());
    }

    /** Tapping the avatar opens the avatar screen; its cropped picture is uploaded and the server's URL kept. */
    @Test
    public void croppedAvatarIsUploaded() throws Exception {
        // This user uploads nothing, so the tab is used without waiting for records.
        server.logIn("cleo@mail.example", "Cleo");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PushUpMeFragment me = PushUpMeFragment.updateAvatar();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();

        activity.findViewById(R.id.fragment_me_user_avatar).performClick();
        ShadowActivity.IntentForResult avatarScreen = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChangeAvatarActivity.class.getName(), avatarScreen.intent.getComponent().getClassName());

        // A 256×256 red JPEG is written to the cache directory, and its path is returned under
        // photoPath as the avatar screen's result.
        File picture = new File(activity.getCacheDir(), "avatar.jpg");
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // receiveResult delivers RESULT_OK for the request that started the avatar screen, with
        // the picture's path as data.
        Shadows.shadowOf(activity).receiveResult(avatarScreen.intent, Activity.RESULT_OK,
                new Intent().putExtra("photoPath", picture.getAbsolutePath()));

        final User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // The URL is filled in asynchronously after the upload; its path must contain /avatars/.
        GamificationServer.waitFor("the avatar URL", () -> user.avatarUrl.get() != null);
        assertTrue(user.avatarUrl.get().contains("/avatars/"));
    }

    /** The me tab of a user logged in after a session of 12, once its records and badges are shown. */
    private FragmentActivity meTabAfterASession(String email, String name) throws Exception {
        server.logIn(email, name);
        server.uploadSession(12);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PushUpMeFragment.updateAvatar()).commitNow();
        final LinearLayout records = (LinearLayout) activity.findViewById(R.id.fragment_me_container_records);
        final LinearLayout badges = (LinearLayout) activity.findViewById(R.id.fragment_me_container_badges);
        // Four record rows and at least one badge row mean the server's data is bound; three rows
        // would mean the tab is still filling.
        GamificationServer.waitFor("records and badges", () -> records.getChildCount() == 4 && badges.getChildCount() > 0);
        return activity;
    }

    /** Whether an image view shows a loaded picture (not the stub shape). */
    private static boolean loaded(View view) {
        // A BitmapDrawable marks a decoded picture; any other drawable counts as not loaded.
        return ((ImageView) view).getDrawable() instanceof BitmapDrawable;
    }

    /** Within a few steps of each channel (the pictures are JPEGs). */
    private static void assertColour(int rgb, int pixel) {
        // Checks blue, green and red in turn (shift 0, 8, 16) and ignores alpha. For example,
        // expected 0xFFC107 against 0xFBC30A differs by 4, 2 and 3 and passes; a difference of 8
        // or more in any channel fails.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(pixel), Math.abs((rgb >> shift & 0xFF) - (pixel >> shift & 0xFF)) < 8);
        }
    }

    private static StackedBadgeLayout findGroup(ViewGroup parent, String name) {
        // Searches depth first and returns the first StackedBadgeLayout whose group name matches,
        // or null; a non-matching layout's own children are searched too.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof StackedBadgeLayout && name.equals(((StackedBadgeLayout) child).getBadgeGroup().getGroupName())) {
                return (StackedBadgeLayout) child;
            }
            if (child instanceof ViewGroup) {
                StackedBadgeLayout found = findGroup((ViewGroup) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
