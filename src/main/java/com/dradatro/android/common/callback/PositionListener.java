/*
 * Callback receiving the current position of a child fragment.
 */
package com.dradatro.android.common.callback;

public interface PositionListener {
    void onPositionChanged(int position);
}
