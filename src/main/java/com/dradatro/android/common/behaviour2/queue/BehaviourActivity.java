/*
 * Base activity that ties a behaviour queue to its lifecycle: it builds the handler in onCreate,
 * opens rule processing in onResume, closes it in onPause and clears the queue in onDestroy. Each
 * of those steps also reports a lifecycle behaviour id, but only for subclasses that return a
 * non-null id from getReportFragmentId. Separately, the start, resume, pause, stop and destroy
 * callbacks forward to the session tracker when the project configuration enables app session
 * tracking.
 */
package com.dradatro.android.common.behaviour2.queue;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ProjectConfiguration;
import com.dradatro.android.common.behaviour2.BehaviourKeys;
import com.dradatro.android.common.util.tracking.AdjustTracker;

public abstract class BehaviourActivity extends ActionBarActivity {

    protected ProjectConfiguration.ActivityInterceptor activityInterceptor;
    private BehaviourHandler behaviourHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the first reportBehaviour call below, which dereferences the handler.
        behaviourHandler = BehaviourHandler.forActivity(this);
        reportBehaviour(67108864L);
        activityInterceptor = ApplicationStatus.getInstance().getProjectConfiguration().getActivityInterceptor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rules are processed only when the subclass allows it and screenshot mode is off;
        // otherwise the queue stays idle.
        behaviourHandler.setVisible(shouldEvaluateRules() && !isScreenshotMode());
        reportBehaviour(67174400L);

        if (ApplicationStatus.getInstance().getProjectConfiguration().isAppSessionTrackingEnabled()) {
            AdjustTracker.getInstance().resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding stops the queue at its next step, so a rule already waiting out its delay is not
        // run while paused.
        behaviourHandler.setVisible(false);
        reportBehaviour(67239936L);

        if (ApplicationStatus.getInstance().getProjectConfiguration().isAppSessionTrackingEnabled()) {
            AdjustTracker.getInstance().pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (ApplicationStatus.getInstance().getProjectConfiguration().isAppSessionTrackingEnabled()) {
            AdjustTracker.getInstance().onActivityStarted();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (ApplicationStatus.getInstance().getProjectConfiguration().isAppSessionTrackingEnabled()) {
            AdjustTracker.getInstance().onActivityStopped();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportBehaviour(67436544L);
        behaviourHandler.clear();

        if (ApplicationStatus.getInstance().getProjectConfiguration().isAppSessionTrackingEnabled()) {
            AdjustTracker.getInstance().onAppKilled();
        }
    }

    private boolean isScreenshotMode() {
        return ApplicationStatus.getInstance().getProjectConfiguration().isScreenshotMode();
    }

    protected boolean shouldEvaluateRules() {
        return true;
    }

    /**
     * Does nothing unless getReportFragmentId is overridden; the stored key is built by
     * BehaviourKeys.getKey from that id and the lifecycle id.
     */
    private void reportBehaviour(long behaviourId) {
        if (getReportFragmentId() != null) {
            behaviourHandler.reportBehaviour(BehaviourKeys.getKey(getReportFragmentId(), behaviourId));
        }
    }

    protected Long getReportFragmentId() {
        return null;
    }

}
