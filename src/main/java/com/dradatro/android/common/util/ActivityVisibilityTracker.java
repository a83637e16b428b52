/*
 * Tracks whether any of the app's activities is started, and tells the application when the app
 * comes to the foreground or goes to the background. onActivityStarted and onActivityStopped must
 * be called for every activity so that the count stays balanced. The background notice is sent by
 * a delayed handler message, so switching from one activity to another within the delay does not
 * count as leaving the app.
 */
package com.dradatro.android.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class ActivityVisibilityTracker
{

    private DradatroBaseApplication application;

    public ActivityVisibilityTracker(DradatroBaseApplication application)
    {
        this.application = application;
    }

    private boolean isIdle = true;
    private int activityCount = 0;
    private Activity currentActivity;

    /**
     * The handler uses the Looper of the thread that builds the tracker, and that thread must have
     * one. The message fires only if no activity starts within the delay.
     */
    private Handler delayHandler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message message)
        {
            isIdle = true;
            if (currentActivity != null)
            {
                application.markBackground(currentActivity);
                currentActivity = null;
            }
            return true;
        }
    });

    public void onActivityStopped(Activity activity)
    {
        activityCount--;
        if (activityCount < 1)
        {
            currentActivity = activity;
            delayHandler.removeMessages(0);
            // Example: A stops (count 1 to 0), then B starts 500 ms later. The pending message is
            // removed and isIdle stays false, so neither markBackground nor markForeground is
            // called.
            delayHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    public void onActivityStarted(Activity newActivity)
    {
        activityCount++;

        if (isIdle)
        {
            application.markForeground(newActivity);
        }

        delayHandler.removeMessages(0);
        currentActivity = null;

        isIdle = false;
    }
}
