/*
 * Robolectric tests of the day chooser and the stage chooser. They check each tap against what
 * PushUpDatabaseHelper reports as the active stage and day, and against the app settings in
 * PushUpViewModel. Every test starts from fresh process state and a started content provider, with
 * plan 1's first stage active on day 1. tearDown resets the paused AsyncTask shadow so tasks
 * queued in one test are not left over for the next.
 */
package com.dradatro.android.pushup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.pushup.database.DataTestSupport;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.model.StageDay;
import com.dradatro.android.pushup.model.TrainingLevel;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ChooserActivitiesTest {

    private Context context;
    private PushUpDatabaseHelper db;

    @Before
    public void setUp() {
        // Comes before the provider is started and the helper is fetched, so both are built on the
        // fresh state.
        DataTestSupport.newProcess();
        context = RuntimeEnvironment.getApplication();
        DataTestSupport.startProvider(context);
        db = PushUpDatabaseHelper.getInstance(context);
        // as the main tab does on the first run: the plan's first stage on day 1
        db.activateTrainingPlan(1, db.getStagesOfPlan(1).get(0).getStageId(), 1);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /** Tapping a day of the first stage in the day chooser makes it the active training day. */
    @Test
    public void dayChooserMakesTappedDayActive() {
        // Set before the activity is built, so the chooser is created with the flag already false.
        PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().oldTrainingPlan.set(false);
        TrainingDayChooseActivity activity = Robolectric.buildActivity(TrainingDayChooseActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.traning_day_listview);
        // row 0 is the stage header, rows 1.. its days
        StageDay third = (StageDay) list.getAdapter().getItem(3);
        // Taps the same position that was read above; with the header at 0 this is the stage's
        // third day.
        Shadows.shadowOf(list).performItemClick(3);
        // Runs the work the click posted to the main thread, so the database and settings are
        // updated before the asserts.
        ShadowLooper.idleMainLooper();

        assertEquals(third.getId(), db.getActiveStageDay().getId());
        // The override setting must hold the same day id as the database's active day.
        assertEquals(third.getId(), (int) PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().trainingDayOverrideDayId.get());
    }

    /**
     * After a stage upgrade the stage chooser (started for a result): a locked level (lite) opens the store and
     * changes nothing; the finished level is activated again at its last day.
     */
    @Test
    public void stageChooserActivatesPickedStage() {
        // Set before the chooser starts, so it opens in its after-upgrade mode.
        PushUpViewModel.getInstance().getSettingsViewModel().getAppSettings().stageUpgraded.set(true);
        List<TrainingLevel> stages = db.getStagesOfPlan(1);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent recorded for this request is the one the chooser is built with, as on a real
        // device.
        caller.startActivityForResult(new Intent(caller, StageChooseActivity.class), 8);
        Intent started = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        StageChooseActivity chooser = Robolectric.buildActivity(StageChooseActivity.class, started).setup().get();
        // Gives the chooser a caller, so its setResult lands where getResultCode can read it.
        Shadows.shadowOf(chooser).setCallingActivity(caller.getComponentName());

        LinearLayout levels = (LinearLayout) chooser.findViewById(R.id.stage_choose_ll_levels);
        // One child view per stage of plan 1.
        assertEquals(stages.size(), levels.getChildCount());
        // The second level, locked in lite: only a store intent with a data URI may follow, and
        // the active stage and day 1 stay as set up.
        levels.getChildAt(1).performClick();
        Intent store = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store != null && store.getDataString() != null);
        assertEquals(stages.get(0).getStageId(), db.getActiveStageId());
        assertEquals(1, db.getActiveStageDay().getDayNr());

        levels.getChildAt(0).performClick();
        assertEquals(stages.get(0).getStageId(), db.getActiveStageId());
        // The picked stage is active at its last day: a stage with 6 days must leave day number 6
        // active.
        assertEquals(db.getStageDays(stages.get(0).getStageId()).size(), db.getActiveStageDay().getDayNr());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
    }
}
