/*
 * Parameterless hook for signalling that some operation has finished, with no result.
 */
package com.dradatro.android.gamification.util;

public interface Callback
{
    void onFinished();
}
