/*
 * Walks ChangeAvatarActivity through two picks with native graphics. setup opens a chooser at
 * once, and takePicture writes a JPEG into the newest file of shared_images before the test
 * returns RESULT_OK. A 20 by 20 picture gets the too-small label and no Done item. An 800 by 600
 * picture hides the picker layout and shows Done. Done finishes with the cropped file's path,
 * which is checked by decoding only the image bounds.
 */
package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The avatar screen: the picture the camera took is cropped to a square and handed back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeAvatarActivityTest {

    /** A large picture is cropped to a square JPEG whose path goes back as "photoPath"; a tiny one is refused. */
    @Test
    public void takenPictureIsCroppedAndHandedBack() throws Exception {
        ChangeAvatarActivity activity = Robolectric.buildActivity(ChangeAvatarActivity.class).setup().visible().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // the picker opens at once
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertNotNull(picker);
        // The picker is a chooser intent, checked before any picture is written.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());

        takePicture(activity, 20, 20);
        // The result has no data Intent, so the activity has to read the picture from the file it
        // named for the camera, which takePicture just wrote.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, null);
        TextView status = (TextView) activity.findViewById(R.id.fragment_change_avatar_status_label);
        assertEquals(activity.getString(R.string.selected_image_too_small), status.getText().toString());
        // Idled so posted menu updates run before Done's visibility is read.
        ShadowLooper.idleMainLooper();
        assertFalse(shadow.getOptionsMenu().findItem(R.id.gamif_change_avatar_done).isVisible());

        // Reopening the picker is expected to name a fresh capture file, which takePicture picks
        // as the newest.
        activity.findViewById(R.id.fragment_change_avatar_choose_image_btn).performClick();
        ShadowActivity.IntentForResult again = shadow.getNextStartedActivityForResult();
        takePicture(activity, 800, 600);
        shadow.receiveResult(again.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_change_avatar_ll).getVisibility());
        ShadowLooper.idleMainLooper();
        assertTrue(shadow.getOptionsMenu().findItem(R.id.gamif_change_avatar_done).isVisible());

        activity.onOptionsItemSelected(shadow.getOptionsMenu().findItem(R.id.gamif_change_avatar_done));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("photoPath");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(path);
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();
        assertEquals("image/jpeg", bounds.outMimeType);
        // Equal width and height: the crop is square.
        assertEquals(bounds.outWidth, bounds.outHeight);
        // 600 is the shorter side of the 800 by 600 picture, the largest square it holds.
        assertTrue(bounds.outWidth >= 128 && bounds.outWidth <= 600);
    }

    /** Writes a picture where the camera was asked to put it (the newest file of the capture folder). */
    private static void takePicture(Activity activity, int width, int height) throws Exception {
        File newest = null;
        // The folder must exist, else listFiles returns null and the loop throws.
        for (File file : new File(activity.getFilesDir(), "shared_images").listFiles()) {
            // A file replaces the current pick if its name sorts later or it was modified later,
            // so the result can depend on listing order when the two disagree.
            if (newest == null || file.getName().compareTo(newest.getName()) > 0 || file.lastModified() > newest.lastModified()) {
                newest = file;
            }
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // Overwrites the chosen file with a solid blue JPEG at quality 90.
        FileOutputStream out = new FileOutputStream(newest);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
