/*
 * Each start reads one SharingInfo from the intent, checks the login that a SharingRequest may
 * need, and posts the command and its parameters to the info's endpoint. SharingHelper is told
 * before the post and again once the answer has come back on the main thread, and then that start
 * is stopped. Callers build the start intent with createIntent, so the info sits under the key
 * that onStartCommand reads.
 */
package com.dradatro.android.common.sharing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.sharing.data.SharingPostData;
import com.dradatro.android.common.sharing.data.SharingRequest;
import com.dradatro.android.common.sharing.helper.SharingHelper;
import com.dradatro.android.common.sharing.model.SharingInfo;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

/**
 * Sends a {@link SharingInfo} to the app's server as a combined social-media post (its command is
 * the post key) and reports the result through {@link SharingHelper}.
 */
public class SharingService extends Service {

    private static final String TAG = "SharingService";
    private static final String EXTRA_SHARING_INFO = "sharingInfo";

    public static Intent createIntent(Context context, SharingInfo sharingInfo) {
        Intent intent = new Intent(context, SharingService.class);
        intent.putExtra(EXTRA_SHARING_INFO, sharingInfo);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent, or one without the extra, gives null here, and that start is stopped
        // without telling the helper.
        SharingInfo info = intent == null ? null : (SharingInfo) intent.getSerializableExtra(EXTRA_SHARING_INFO);
        final SharingHelper helper = SharingHelper.getInstance(this);
        if (info == null) {
            // stopSelf with a start id ends the service only when no later start has come in, so
            // several shares can be in flight and the service lives until the last one finishes.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Only a SharingRequest carries the login flag, so a plain SharingInfo is always posted; a
        // refused share reports failure with no message and never calls onShareStarted.
        if (info instanceof SharingRequest && ((SharingRequest) info).isLoginRequired()
                && !ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
            helper.onShareFinished(false, null);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        helper.onShareStarted();
        SharingPostData data = new SharingPostData(info.getCommand(), info.getParameters());
        Webservice.postCombinedSocialMedia(info.getEndpoint(), WebserviceRequests.combinedSocialMediaPost(data), new WebServiceCallback() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                finished(helper, true, null, startId);
            }

            @Override
            public void onError(int statusCode, Exception exception, String response) {
                AppLog.error(TAG, "sharing failed: " + statusCode);
                // A status of -500 picks the network_error text; any other status picks the server
                // error text.
                finished(helper, false, getString(statusCode == -500 ? AppResources.StringIds.network_error
                        : AppResources.StringIds.network_error_server), startId);
            }
        });
        // The post is answered later through the callback, so this returns at once;
        // START_NOT_STICKY keeps the system from restarting the service with no intent if it is
        // killed meanwhile.
        return START_NOT_STICKY;
    }

    /**
     * The answer comes on the request thread; the screens hear of it on the main thread, a failure with the text
     * that says why (no connection, or an error from the server).
     */
    private void finished(final SharingHelper helper, final boolean success, final String message, final int startId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                helper.onShareFinished(success, message);
                stopSelf(startId);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
