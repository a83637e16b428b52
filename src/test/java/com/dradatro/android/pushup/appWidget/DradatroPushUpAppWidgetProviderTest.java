/*
 * Tests the home-screen widget provider. One test creates a widget through ShadowAppWidgetManager,
 * saves two sessions, sends the provider's database-changed broadcast and reads the redrawn
 * counts. The other test reads the target of the click intent before and after a user id and uidt
 * are set in the view model. The @Before step clears the helper's static instance by reflection,
 * so getInstance in each test builds a helper for that test's application.
 */
package com.dradatro.android.pushup.appWidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.pushup.activities.FitnessAppLoginActivity;
import com.dradatro.android.pushup.activities.MainActivity;
import com.dradatro.android.pushup.database.PreferenceEnums.SessionType;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DradatroPushUpAppWidgetProviderTest {

    /**
     * The database helper is made once per process, for the first app and user it sees; each test
     * has an app of its own, so the helper is made anew for it.
     */
    @Before
    public void newDatabaseHelper() throws Exception {
        // The private static field is found by its name "instance", so renaming it breaks this
        // step.
        Field instance = PushUpDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the target object, which a static field ignores, and the second is the
        // new value.
        instance.set(null, null);
    }

    private static void saveSession(Application app, int squats, long endTime) {
        // Sessions are saved under the current settings user id.
        long userId = PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
        // The start time is 300000 ms (five minutes) before endTime, the squat count is passed in
        // two places, and the type is the first SessionType value.
        PushUpDatabaseHelper.getInstance(app).insertSession(new Session(0, 1, squats, squats, 0, SessionType.values()[0], false, 5,
                endTime - 300000, endTime, 0, userId, 16, false, false, false, false), false);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** After a saved session the record screen's broadcast redraws the widget with today's and the total count. */
    @Test
    public void widgetCountsAfterSavedSession() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(DradatroPushUpAppWidgetProvider.class, R.layout.widget_layout);
        // A new widget on an empty database shows "0" for today.
        assertEquals("0", text(widgets.getViewFor(widgetId), R.id.widget_txt_today));

        // The session three days ago counts only in the total, so today reads 25 and overall reads
        // 30+25 = 55.
        saveSession(app, 30, System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        saveSession(app, 25, System.currentTimeMillis());
        DradatroPushUpAppWidgetProvider.sendDatabaseChangedBroadcast(app);
        // Idling runs the broadcast's receiver, which redraws the widget before it is read.
        ShadowLooper.idleMainLooper();

        // getViewFor is called again because the earlier view shows the widget as it was before
        // the redraw.
        View widget = widgets.getViewFor(widgetId);
        assertEquals("25", text(widget, R.id.widget_txt_today));
        assertEquals("55", text(widget, R.id.widget_txt_overall));
    }

    /** A tap opens the login screen while logged out and the main screen once logged in. */
    @Test
    public void tapOpensLoginOrMain() {
        Application app = RuntimeEnvironment.getApplication();
        DradatroPushUpAppWidgetProvider provider = new DradatroPushUpAppWidgetProvider();
        // With no user id set, the click intent targets the login screen.
        assertEquals(FitnessAppLoginActivity.class.getName(), provider.createClickIntent(app).getComponent().getClassName());

        // Both id and uidt are set before the second intent is made; the values 7 and "u7" are
        // arbitrary.
        PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().id.set(7L);
        PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.set("u7");
        Intent intent = provider.createClickIntent(app);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}
