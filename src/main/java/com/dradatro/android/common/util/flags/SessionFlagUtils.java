package com.dradatro.android.common.util.flags;

import android.app.Activity;
import android.content.Context;

import com.dradatro.android.common.hints.Tip;
import com.dradatro.android.common.ui.HintManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Flags that hold for one run of the app (one Application instance). Setting a flag the first time
 * in a run also counts its id once more in the kept tip counters, so a tip can ask how many runs
 * reached a place.
 */
public final class SessionFlagUtils {
    private static final Map<Context, Set<Long>> flags = new WeakHashMap<Context, Set<Long>>();

    private SessionFlagUtils() {
    }

    /**
     * Sets the flag; returns false when it was already set in this run.
     */
    public static boolean setFlag(long flagId, Activity activity) {
        Context app = activity.getApplicationContext();
        synchronized (flags) {
            Set<Long> set = flags.get(app);
            if (set == null) {
                set = new HashSet<Long>();
                flags.put(app, set);
            }
            if (!set.add(flagId)) {
                return false;
            }
        }
        new HintManager().increment(flagId);
        return true;
    }

    /**
     * Once per run: sets the flag, then shows the tip if its conditions hold on the counters
     * (the flag's own counter among them). Returns whether the tip was shown.
     */
    public static boolean showOnce(long flagId, Activity activity, Tip tip) {
        if (!setFlag(flagId, activity)) {
            return false;
        }
        return new HintManager().show(tip, flagId);
    }
}
