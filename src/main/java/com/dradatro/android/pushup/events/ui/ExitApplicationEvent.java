package com.dradatro.android.pushup.events.ui;

import com.dradatro.android.common.util.events.Event;

/**
 * Asks the main screen to close the app.
 */
public class ExitApplicationEvent extends Event {
}
