/*
 * Runs the squat training screen under Robolectric on a fresh database where the plan's first
 * stage is active on day 1. The first test feeds made accelerometer samples through
 * SessionTestSupport, waits out each rest, and then reads back the saved session, its sets and the
 * next started screen. The second test only reads the idle screen's captions. setUp keeps a fixed
 * order: newProcess, then the content provider, then the accelerometer (before any screen
 * registers a listener), then the helper and the plan activation that the screen reads.
 */
package com.dradatro.android.pushup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;

import com.dradatro.android.pushup.contentProvider.FitnessAppContentProvider;
import com.dradatro.android.pushup.database.DataTestSupport;
import com.dradatro.android.pushup.database.PreferenceEnums;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.model.SessionSet;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushUpTrainingActivityTest {

    /**
     * The helper from the application, made after the provider in setUp and used again by the
     * first test to read what the screen saved.
     */
    private PushUpDatabaseHelper database;

    @Before
    public void setUp() {
        DataTestSupport.newProcess();
        Robolectric.buildContentProvider(FitnessAppContentProvider.class).create();
        SessionTestSupport.addAccelerometer();
        database = PushUpDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // as the main tab does on the first start: the plan's first level, day 1
        int planId = 1;
        // get(0) takes the first stage in the order getStagesOfPlan returns, and the last argument
        // is day 1, which the first test expects to become day 2.
        database.activateTrainingPlan(planId, database.getStagesOfPlan(planId).get(0).getStageId(), 1);
    }

    /** Day 1 of the first level (4, 3, 3, 2 squats with rests) counted by the accelerometer is saved with its sets and pauses, and day 2 comes next. */
    @Test
    public void trainingDayCountedBySensorIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the screen through create, start and resume, so its timers and sensor
        // listener are running before the await below.
        ActivityController<PushUpTrainingActivityPortrait> controller = Robolectric.buildActivity(PushUpTrainingActivityPortrait.class).setup();
        final PushUpTrainingActivity screen = controller.get();
        // Each await round idles the main looper and then sleeps 50 ms, so the preparation
        // countdown runs in real time until a set starts.
        assertTrue("preparation", SessionTestSupport.await(() -> screen.isSetActive()));

        // Resting samples come before the first squat, as atRest requires, so that the first squat
        // is measured against gravity.
        SessionTestSupport.atRest();
        // The goals sum to 4+3+3+2 = 12, the saved total, and the largest of them, 4, is the saved
        // record.
        int[] goals = {4, 3, 3, 2};
        for (int set = 0; set < goals.length; set++) {
            for (int i = 0; i < goals[set]; i++) {
                SessionTestSupport.squat();
            }
            // There is no rest after the last set, because its last squat ends the day and the
            // screen finishes.
            if (set < goals.length - 1) {
                assertTrue("rest " + set, !screen.isSetActive());
                screen.countdown = 2; // the 90-second rest runs out after its last second
                assertTrue("next set " + set, SessionTestSupport.await(() -> screen.isSetActive()));
            }
        }
        assertTrue(screen.isFinishing());

        Session session = PushUpViewModel.getInstance().getMainViewModel().getSession();
        Session saved = database.getSession(session.getInternalSessionId());
        assertEquals(12, saved.getPushupsSum());
        assertEquals(4, saved.getPushupsRecord());
        assertEquals(PreferenceEnums.SessionType.TRAINING, saved.getType());
        List<SessionSet> sets = database.getSessionSets(session.getInternalSessionId());
        // Seven rows are the four sets plus the three pauses between them.
        assertEquals(7, sets.size());
        assertEquals(2, database.getActiveStageDay().getDayNr());

        // the result screen opens over the main screen
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(FitnessAppSharingActivity.class.getName(), result.getComponent().getClassName());
        // The extra carries the session type as an ordinal, and the default -1 would show up if
        // the extra were absent.
        assertEquals(PreferenceEnums.SessionType.TRAINING.ordinal(), result.getIntExtra("activity_type", -1));
    }

    /** Before a set runs, the Done bar reads "I am done" and the day's squats to go have their caption. */
    @Test
    public void finishedStateShowsDoneBarAndToGoCaption() {
        // Nothing is awaited here, so the preparation is still running and no set has started when
        // the captions are read.
        PushUpTrainingActivity screen = Robolectric.buildActivity(PushUpTrainingActivityPortrait.class).setup().get();

        TextSwitcher done = (TextSwitcher) screen.findViewById(R.id.push_up_txts_done);
        assertEquals("I AM DONE", ((TextView) done.getCurrentView()).getText().toString());
        // "12" is the day's total, 4+3+3+2, still to go.
        assertEquals("12", ((TextView) screen.findViewById(R.id.push_up_txt_to_go)).getText().toString());
        assertEquals("TO GO", ((TextView) screen.findViewById(R.id.push_up_txt_to_go_desc)).getText().toString());
    }
}
