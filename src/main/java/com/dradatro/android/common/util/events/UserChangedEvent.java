package com.dradatro.android.common.util.events;

/**
 * Fired when the logged-in user changes; -1 means no user.
 */
public class UserChangedEvent extends Event {

    private final long newUserId;

    public UserChangedEvent(long newUserId) {
        this.newUserId = newUserId;
    }

    public long getNewUserId() {
        return newUserId;
    }
}
