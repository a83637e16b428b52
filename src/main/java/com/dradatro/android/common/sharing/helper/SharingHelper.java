package com.dradatro.android.common.sharing.helper;

import android.app.Activity;
import android.content.Context;

import com.dradatro.android.common.util.ShareResultListener;

import java.lang.ref.WeakReference;

/**
 * Hands the results of the sharing service to the screen in front: a resumed activity that is a
 * {@link ShareResultListener} gets them, including a result that came while no such screen was
 * in front. A screen that is finishing or destroyed no longer listens.
 */
public class SharingHelper {

    /** The share target of a share through the app's server (no single social network). */
    public static final int TARGET_SERVER = 0;

    private static SharingHelper instance;

    private WeakReference<ShareResultListener> listener = new WeakReference<ShareResultListener>(null);
    private Boolean pendingSuccess;
    private String pendingMessage;

    public static synchronized SharingHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharingHelper();
        }
        return instance;
    }

    public synchronized void onResume(Activity activity) {
        listener = new WeakReference<ShareResultListener>(activity instanceof ShareResultListener ? (ShareResultListener) activity : null);
        if (pendingSuccess != null && listener.get() != null) {
            deliver(pendingSuccess, pendingMessage);
        }
    }

    public synchronized void onShareStarted() {
        ShareResultListener current = listener();
        if (current != null) {
            current.onShareProgress(TARGET_SERVER);
        }
    }

    public synchronized void onShareFinished(boolean success, String message) {
        if (listener() == null) {
            pendingSuccess = success;
            pendingMessage = message;
        } else {
            deliver(success, message);
        }
    }

    private ShareResultListener listener() {
        Activity screen = (Activity) listener.get();
        return screen == null || screen.isFinishing() || screen.isDestroyed() ? null : (ShareResultListener) screen;
    }

    private void deliver(boolean success, String message) {
        pendingSuccess = null;
        pendingMessage = null;
        if (success) {
            listener.get().onShareSuccess(TARGET_SERVER, true, message);
        } else {
            listener.get().onShareFailure(TARGET_SERVER, message);
        }
    }
}
