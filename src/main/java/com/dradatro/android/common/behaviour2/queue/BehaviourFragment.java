/*
 * Fragment counterpart of the behaviour base activity: it creates a fragment-bound queue in
 * onCreate, reports its first lifecycle id once the view exists, enables rule processing from
 * onResume to onPause and clears the queue in onDestroy. Reports are made only when a subclass
 * supplies a non-null id from getReportFragmentId.
 */
package com.dradatro.android.common.behaviour2.queue;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.behaviour2.BehaviourKeys;

public abstract class BehaviourFragment extends Fragment {

    private BehaviourHandler behaviourHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        behaviourHandler = BehaviourHandler.forFragment(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reportBehaviour(67108864L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Processing resumes only if the subclass allows it and screenshot mode is off.
        behaviourHandler.setVisible(shouldEvaluateRules() && !isScreenshotMode());
        reportBehaviour(67174400L);
    }

    @Override
    public void onPause() {
        super.onPause();
        behaviourHandler.setVisible(false);
        reportBehaviour(67239936L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reportBehaviour(67436544L);

        behaviourHandler.clear();
    }

    /**
     * Lets subclasses report their own behaviour ids through the same queue.
     */
    protected BehaviourHandler getBehaviourHandler() {
        return behaviourHandler;
    }

    private boolean isScreenshotMode() {
        return ApplicationStatus.getInstance().getProjectConfiguration().isScreenshotMode();
    }

    protected boolean shouldEvaluateRules() {
        return true;
    }

    /**
     * Skipped while getReportFragmentId returns null, the default.
     */
    private void reportBehaviour(long behaviourId) {
        if (getReportFragmentId() != null) {
            behaviourHandler.reportBehaviour(BehaviourKeys.getKey(getReportFragmentId(), behaviourId));
        }
    }

    protected Long getReportFragmentId(){
        return null;
    }

}
