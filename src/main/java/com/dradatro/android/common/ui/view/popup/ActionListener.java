package com.dradatro.android.common.ui.view.popup;

/**
 * Told which entry of an {@link ActionPopup} was picked.
 */
public interface ActionListener {
    void onItemClick(int position, Object actionId, ActionItem item);
}
