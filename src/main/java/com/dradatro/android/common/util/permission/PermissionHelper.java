package com.dradatro.android.common.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Runtime permissions by the app's ids: 4 is the accounts permission the Google login needs, 6
 * the calendar permission of the reminder's calendar entry. A request's id is its request code; the
 * activity that asked hands the result back through {@link #onRequestPermissionsResult}, which
 * tells its listener.
 */
public class PermissionHelper {

    private static final SparseArray<String> PERMISSIONS = new SparseArray<String>();

    static {
        PERMISSIONS.put(4, "android.permission.GET_ACCOUNTS");
        PERMISSIONS.put(6, "android.permission.WRITE_CALENDAR");
    }

    private static PermissionHelper instance;

    public static synchronized PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public boolean hasPermission(Context context, int permissionId) {
        String permission = PERMISSIONS.get(permissionId);
        return permission != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user for the permission; the answer comes to the activity's
     * onRequestPermissionsResult with the id as request code. With repeat false nothing is asked
     * while it is already granted.
     */
    public void requestPermission(Activity activity, int permissionId, boolean repeat) {
        String permission = PERMISSIONS.get(permissionId);
        if (permission == null || (!repeat && hasPermission(activity, permissionId))) {
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, permissionId);
    }

    /**
     * The answer to a request of this helper (other request codes are not ours and are left
     * alone): the listener hears granted or denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        if (PERMISSIONS.get(requestCode) == null || listener == null) {
            return;
        }
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted(requestCode);
        } else {
            listener.onPermissionDenied(requestCode);
        }
    }
}
