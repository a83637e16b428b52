package com.dradatro.android.common.util.permission;

/**
 * Hears how a permission request of {@link PermissionHelper} ended; both get the request's id.
 */
public interface PermissionListener {

    void onPermissionGranted(int messageId);

    void onPermissionDenied(int askMessageId);
}
