/*
 * Uploads the given session together with every session the database still lists as offline, each
 * through its own web service callback. A shared atomic counter counts finished callbacks of any
 * outcome, and when it reaches the number of ids the upload action on the reporter is ended. A
 * successful response marks that session online in the database with its server id. It also
 * updates the passed Session object when it is the one being uploaded, and saves any gamification
 * data in FitnessAppCache.
 */
package com.dradatro.android.pushup.helpers;

import android.app.Activity;

import at.dradatro.server.comm.resources.data.gamification.GamificationResponse;
import at.dradatro.server.comm.resources.data.sportsession.RunSessionUploadResponse;

import com.dradatro.android.common.compuware.CompuwareReporter;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.upload.SessionUploadRequestFactory;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionUploadHelper {
    public static void uploadSession(final Activity activity, final Session session) {
        CompuwareReporter.enterAction("SportSession.Upload");
        final List<Integer> sessionsId = PushUpDatabaseHelper.getInstance(activity).getOfflineSessionIds();
        final int sessionId = (int) session.getInternalSessionId();
        // The current session is added only if the offline list does not already hold its id, so
        // it is uploaded once.
        if (!containsId(sessionsId, sessionId)) {
            sessionsId.add(Integer.valueOf(sessionId));
        }
        if (!sessionsId.isEmpty()) {
            CompuwareReporter.enterAction("SportSession.Upload");
            // completed counts finished uploads of both outcomes; errorStatus stays -1 unless the
            // current session's upload fails.
            final AtomicInteger completed = new AtomicInteger(0);
            final AtomicInteger errorStatus = new AtomicInteger(-1);
            for (Integer id : sessionsId) {
                final int uploadId = id.intValue();
                WebServiceCallback uploadSessionListener = new WebServiceCallback() {
                    @Override
                    public synchronized void onSuccess(int status, Object result) {
                        int completedCount = completed.incrementAndGet();
                        // Only a status of -1 with a non-null result is handled as an upload
                        // result; any other call just counts as finished.
                        if (status != -1 || result == null) {
                            if (completedCount == sessionsId.size()) {
                                notifyIfAllUploaded();
                            }
                            return;
                        }
                        AppLog.debug("SessionUploadHelper", "uploadSessionListener::upload successful!, id: " + uploadId + ", status: " + status + ", response: " + result.toString());
                        if (result instanceof RunSessionUploadResponse) {
                            RunSessionUploadResponse response = (RunSessionUploadResponse) result;
                            // Only the session passed in is updated in memory; other offline
                            // sessions are updated in the database only.
                            if (uploadId == sessionId) {
                                session.setServerSessionId(response.getRunSessionId().intValue());
                                session.setOnline(true);
                            }
                            PushUpDatabaseHelper.getInstance(activity).updateSessionOnline(uploadId, response.getRunSessionId().intValue(), true);
                            // Gamification is saved from every successful response that
                            // carries it.
                            if (response.getGamification() != null) {
                                AppLog.info("SessionUploadHelper", "update badges");
                                GamificationResponse gamification = response.getGamification();
                                // The server's current time is stored as the last gamification
                                // update before the response is cached.
                                ViewModel.getInstance().getSettingsViewModel().getUserSettings().gamificationLastUpdatedAt.set(gamification.getNow());
                                FitnessAppCache.getInstance(activity).saveGamificationResponse(gamification, false);
                            }
                        }
                        TrackingHelper.getInstance().trackScreenView(activity);
                        if (completedCount == sessionsId.size()) {
                            notifyIfAllUploaded();
                        }
                    }

                    @Override
                    public synchronized void onError(int status, Exception e, String errorMessage) {
                        AppLog.debugWithThrowable("SessionUploadHelper", "uploadSessionListener::upload error!, id: " + uploadId + ", status: " + status + ", message: " + errorMessage, e);
                        int completedCount = completed.incrementAndGet();
                        // Failures of other offline sessions are counted but do not change
                        // errorStatus.
                        if (uploadId == sessionId) {
                            errorStatus.set(status);
                        }
                        if (completedCount == sessionsId.size()) {
                            notifyIfAllUploaded();
                        }
                    }

                    private void notifyIfAllUploaded() {
                        int status = errorStatus.get();
                        // Logs false when no error was recorded for the current session, otherwise
                        // its status code.
                        AppLog.debug("SessionUploadHelper", "all session uploaded: errors: " + (status == -1 ? "false" : String.valueOf(status)));
                        endUploadOperation();
                    }

                    private void endUploadOperation() {
                        CompuwareReporter.leaveAction("SportSession.Upload");
                    }
                };
                // Each request is built from the stored session with the given id.
                Webservice.uploadManualSession(SessionUploadRequestFactory.create(activity, uploadId), uploadSessionListener);
            }
        }
    }

    /**
     * Compares by int value, so equal ids match whatever Integer objects hold them.
     */
    private static boolean containsId(List<Integer> sessionsId, int id) {
        for (Integer i : sessionsId) {
            if (i.intValue() == id) {
                return true;
            }
        }
        return false;
    }
}
