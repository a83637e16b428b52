package com.dradatro.android.common.util;

/**
 * Interface for sharing results
 */
public interface ShareResultListener {
    
    /**
     * On share progress.
     * 
     * @param progress
     *            the progress
     */
    public void onShareProgress(int progress);

    /**
     * On share success.
     * 
     * @param shareTarget
     *            the share target
     * @param showAchievements
     *            whether achievements should be shown
     * @param msg
     *            the msg
     */
    public void onShareSuccess(int shareTarget, boolean showAchievements, String msg);

    /**
     * On share failure.
     * 
     * @param shareTarget
     *            the share target
     * @param msg
     *            the msg
     */
    public void onShareFailure(int shareTarget, String msg);
}
