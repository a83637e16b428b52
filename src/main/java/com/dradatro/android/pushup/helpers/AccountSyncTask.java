package com.dradatro.android.pushup.helpers;

import android.app.Activity;
import android.content.Context;

import at.dradatro.server.comm.resources.data.gamification.GamificationResponse;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionUploadResponse;
import at.dradatro.server.comm.resources.data.sportsession.v2.SyncSessionResponse;

import com.dradatro.android.common.util.LoginUtils;
import com.dradatro.android.common.util.net.UserInfoCallback;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.upload.SessionUploadRequestFactory;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.util.Iterator;

/**
 * Keeps the logged-in account in step with the server: fetches the user's data, uploads the
 * sessions stored offline, imports the sessions changed at the server and fetches the
 * gamification state, and logs out.
 */
public class AccountSyncTask {

    public interface SyncCallback {
        void onSynced();
    }

    /**
     * Fetches the user from the server and applies it to the user settings; the callback then
     * gets the answer, or the error with the server's status code (401, 402 and 403 mean the
     * credentials are no longer valid).
     */
    public void updateUser(Activity activity, final WebServiceCallback callback) {
        Webservice.getMe(WebserviceRequests.meRequest(null), new UserInfoCallback() {
            @Override
            public void onSuccess(int status, Object response) {
                super.onSuccess(status, response);
                if (callback != null) {
                    callback.onSuccess(status, response);
                }
            }

            @Override
            public void onError(int status, Exception e, String data) {
                if (callback != null) {
                    callback.onError(status, e, data);
                }
            }
        });
    }

    /**
     * Updates the user, then syncs the data; the callback hears of the user update.
     */
    public void sync(final Activity activity, final WebServiceCallback callback) {
        updateUser(activity, new WebServiceCallback() {
            @Override
            public void onSuccess(int status, Object response) {
                syncData(activity, null);
                if (callback != null) {
                    callback.onSuccess(status, response);
                }
            }

            @Override
            public void onError(int status, Exception e, String data) {
                if (callback != null) {
                    callback.onError(status, e, data);
                }
            }
        });
    }

    /**
     * Starts a sync of a logged-in account; does nothing for a logged-out user.
     */
    public void start(Activity activity) {
        if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
            sync(activity, null);
        }
    }

    /**
     * Uploads the sessions stored offline one after the other, then imports the sessions changed at
     * the server since the last sync (e.g. from another device), then fetches the gamification
     * state and caches it; the callback is told when all is done (also after errors). A logged-out
     * user syncs nothing.
     */
    public void syncData(Context context, SyncCallback callback) {
        final Context appContext = context.getApplicationContext();
        if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn()) {
            if (callback != null) {
                callback.onSynced();
            }
            return;
        }
        uploadNext(appContext, PushUpDatabaseHelper.getInstance(appContext).getOfflineSessionIds().iterator(), callback);
    }

    private void uploadNext(final Context context, final Iterator<Integer> sessionIds, final SyncCallback callback) {
        if (!sessionIds.hasNext()) {
            syncSessions(context, callback);
            return;
        }
        final int sessionId = sessionIds.next();
        Webservice.uploadManualSession(SessionUploadRequestFactory.create(context, sessionId), new WebServiceCallback() {
            @Override
            public void onSuccess(int status, Object response) {
                if (response instanceof RunSessionUploadResponse && ((RunSessionUploadResponse) response).getRunSessionId() != null) {
                    PushUpDatabaseHelper.getInstance(context).updateSessionOnline(sessionId, ((RunSessionUploadResponse) response).getRunSessionId(), true);
                }
                uploadNext(context, sessionIds, callback);
            }

            @Override
            public void onError(int status, Exception e, String data) {
                uploadNext(context, sessionIds, callback);
            }
        });
    }

    private void syncSessions(final Context context, final SyncCallback callback) {
        final User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        Webservice.syncSession(WebserviceRequests.syncSession(null, null, null, null, null, null, user.sessionsLastUpdatedAt.get(), null, null, null, null, null), false, new WebServiceCallback() {
            @Override
            public void onSuccess(int status, Object response) {
                if (response instanceof SyncSessionResponse) {
                    SyncSessionResponse sync = (SyncSessionResponse) response;
                    PushUpDatabaseHelper.getInstance(context).syncSessions(sync.getSessions());
                    user.sessionsLastUpdatedAt.set(sync.getNow());
                }
                syncGamification(context, callback);
            }

            @Override
            public void onError(int status, Exception e, String data) {
                syncGamification(context, callback);
            }
        });
    }

    private void syncGamification(final Context context, final SyncCallback callback) {
        final User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        Webservice.getGamification(WebserviceRequests.gamification(user.gamificationLastUpdatedAt.get()), new WebServiceCallback() {
            @Override
            public void onSuccess(int status, Object response) {
                if (response instanceof GamificationResponse) {
                    GamificationResponse gamification = (GamificationResponse) response;
                    user.gamificationLastUpdatedAt.set(gamification.getNow());
                    FitnessAppCache.getInstance(context).saveGamificationResponse(gamification, true);
                }
                if (callback != null) {
                    callback.onSynced();
                }
            }

            @Override
            public void onError(int status, Exception e, String data) {
                if (callback != null) {
                    callback.onSynced();
                }
            }
        });
    }

    /**
     * Logs the user out (token, user data, Facebook session).
     */
    public void logout(Activity activity) {
        new LoginUtils().logout(activity);
    }
}
