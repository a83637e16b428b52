/*
 * Declares the analytics sink: screen views with the showing activity, events with category,
 * action, label and a boxed value that may be null, and login outcomes and types keyed by a
 * provider code.
 */
package com.dradatro.android.tracking;

import android.app.Activity;
import android.content.Context;

/**
 * Receives the app's analytics reports (screens, events, login steps).
 */
public interface TrackingReporter {

    void reportScreenView(Activity activity, String screenName);

    void reportEvent(Context context, String category, String action, String label, Long value);

    void trackLoginComplete(Context context, int loginProvider, boolean isNewUser, String uidt, boolean isFirstSessionForUidt);

    void trackLoginFailure(Context context, int loginProvider);

    void trackLoginType(Context context, int loginProvider, String label);
}
