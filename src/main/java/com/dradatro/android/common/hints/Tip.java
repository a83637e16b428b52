/*
 * Base for hints that decide from per-tip progress counts whether to appear. Subclasses supply the
 * display setup, show conditions and dismissal, and may override trigger ids, persistence and the
 * last-shown time.
 */
package com.dradatro.android.common.hints;

import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.display.TipDisplay;

public abstract class Tip
{
    protected long lastShown = 0;
    public long getLastShown()
    {
        return lastShown;
    }

    public Long[] getTriggerIds()
    {
        return new Long[]{};
    }

    public abstract void configure(TipDisplay.Builder builder);

    protected abstract boolean checkConditions(LongSparseArray<TipProgress> tipProgresses);

    public boolean shouldShow(LongSparseArray<TipProgress> tipProgresses)
    {
        // Screenshot mode suppresses every tip before checkConditions runs.
        if (ApplicationStatus.getInstance().getProjectConfiguration().isScreenshotMode()) {
            return false;
        }

        return checkConditions(tipProgresses);
    }
    
    public boolean isPersistent() {
        return false;
    }

    public abstract void dismiss();
}
