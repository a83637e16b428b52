package com.dradatro.android.pushup.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.pushup.activities.FitnessAppLoginActivity;
import com.dradatro.android.pushup.database.PreferenceEnums.SessionType;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;
import com.google.android.apps.dashclock.api.ExtensionData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PushUpDashClockExtensionTest {

    /**
     * The database helper is made once per process, for the first app and user it sees; each test
     * has an app of its own, so the helper is made anew for it.
     */
    @Before
    public void newDatabaseHelper() throws Exception {
        Field instance = PushUpDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The card DashClock gets: the record with the level, the next training day, a tap to the app. */
    @Test
    public void publishesRecordLevelAndNextTraining() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long userId = PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
        long now = System.currentTimeMillis();
        PushUpDatabaseHelper.getInstance(app).insertSession(new Session(0, 1, 42, 42, 0, SessionType.values()[0], false, 13,
                now - 600000, now - 60000, 0, userId, 16, false, false, false, false), false);

        DashClockHost.Host host = new DashClockHost.Host();
        ExtensionData data = DashClockHost.requestUpdate(app, host);

        assertTrue(host.updateWhenScreenOn);
        assertTrue(data.visible());
        String record = app.getString(R.string.record) + ": 42";
        assertTrue(data.status(), data.status().startsWith(record + "\n"));
        assertTrue(data.expandedTitle().startsWith(record + " "));
        assertTrue(data.expandedBody().startsWith(app.getString(R.string.next_training) + ": "));
        assertEquals(FitnessAppLoginActivity.class.getName(), data.clickIntent().getComponent().getClassName());
    }
}
