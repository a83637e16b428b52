package com.dradatro.android.common.util.events;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    static class Screen {
        int calls;
        long lastUserId;

        protected void onUserChanged(UserChangedEvent event) {
            calls++;
            lastUserId = event.getNewUserId();
        }
    }

    static class SubScreen extends Screen {
    }

    /** The named method is found in a superclass and called though protected, until unregistered. */
    @Test
    public void deliversToProtectedMethodUntilUnregistered() {
        SubScreen screen = new SubScreen();
        EventManager.getInstance().registerObserver(screen, "onUserChanged", UserChangedEvent.class);

        EventManager.getInstance().fire(new UserChangedEvent(42));
        assertEquals(1, screen.calls);
        assertEquals(42, screen.lastUserId);

        EventManager.getInstance().unregisterObserver(screen, UserChangedEvent.class);
        EventManager.getInstance().fire(new UserChangedEvent(7));
        assertEquals(1, screen.calls);
    }

    /** Observers of other event types are not called. */
    @Test
    public void deliversOnlyTheRegisteredType() {
        Screen screen = new Screen();
        EventManager.getInstance().registerObserver(screen, "onUserChanged", UserChangedEvent.class);
        try {
            EventManager.getInstance().fire(new Event());
            assertEquals(0, screen.calls);
        } finally {
            EventManager.getInstance().unregisterObserver(screen, UserChangedEvent.class);
        }
    }
}
