package com.dradatro.android.common.util.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /** The calendar permission (6) is asked for by its id; the answer reaches the listener as granted or denied. */
    @Test
    public void requestByIdAndAnswerToListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper helper = PermissionHelper.getInstance();
        assertFalse(helper.hasPermission(activity, 6));

        helper.requestPermission(activity, 6, false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(6, request.requestCode);
        assertArrayEquals(new String[]{"android.permission.WRITE_CALENDAR"}, request.requestedPermissions);

        final List<String> heard = new ArrayList<String>();
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionGranted(int messageId) {
                heard.add("granted " + messageId);
            }

            @Override
            public void onPermissionDenied(int askMessageId) {
                heard.add("denied " + askMessageId);
            }
        };
        helper.onRequestPermissionsResult(6, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED}, listener);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_CALENDAR");
        helper.onRequestPermissionsResult(6, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED}, listener);
        // another request code is not the helper's
        helper.onRequestPermissionsResult(99, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED}, listener);

        assertEquals(2, heard.size());
        assertEquals("denied 6", heard.get(0));
        assertEquals("granted 6", heard.get(1));
        assertTrue(helper.hasPermission(activity, 6));
    }
}
