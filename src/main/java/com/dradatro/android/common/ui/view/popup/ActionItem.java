package com.dradatro.android.common.ui.view.popup;

/**
 * One entry of an {@link ActionPopup}: its title and the id handed to the listener.
 */
public class ActionItem {
    private final Object actionId;
    private final String title;

    public ActionItem(Object actionId, String title) {
        this.actionId = actionId;
        this.title = title;
    }

    public Object getActionId() {
        return actionId;
    }

    /** The popup's list shows this text. */
    @Override
    public String toString() {
        return title;
    }
}
