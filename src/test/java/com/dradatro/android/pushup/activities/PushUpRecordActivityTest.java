package com.dradatro.android.pushup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.sharing.model.SharingInfo;
import com.dradatro.android.pushup.contentProvider.FitnessAppContentProvider;
import com.dradatro.android.pushup.database.DataTestSupport;
import com.dradatro.android.pushup.database.PreferenceEnums;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.model.SessionSet;
import com.dradatro.android.pushup.upload.SessionUploadRequestFactory;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushUpRecordActivityTest {

    @Before
    public void setUp() {
        DataTestSupport.newProcess();
        Robolectric.buildContentProvider(FitnessAppContentProvider.class).create();
        SessionTestSupport.addAccelerometer();
    }

    /** Two sets with a pause between them, ended by the stop dialog: saved with its sets, pause and the squat sport type (16, also in its upload and post), the widget told, the result screen opened. */
    @Test
    public void recordWithTwoSetsAndAPauseIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final PushUpRecordActivity screen = firstSetOfThreeSquats();

        // a tap ends the pause after the get-ready countdown
        screen.findViewById(R.id.push_up_txt_counter).performClick();
        screen.countdown = 2;
        assertTrue("second set", SessionTestSupport.await(() -> screen.isSetActive()));
        for (int i = 0; i < 2; i++) {
            SessionTestSupport.squat();
        }

        screen.findViewById(R.id.push_up_ll_button_panel).performClick();
        AlertDialog stop = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        Session session = PushUpViewModel.getInstance().getMainViewModel().getSession();
        assertEquals(3, session.getPushupsRecord());
        PushUpDatabaseHelper database = PushUpDatabaseHelper.getInstance(app);
        Session saved = database.getSession(session.getInternalSessionId());
        assertEquals(5, saved.getPushupsSum());
        assertEquals(3, saved.getPushupsRecord());
        assertEquals(PreferenceEnums.SessionType.RECORD, saved.getType());
        assertEquals(16, saved.getSportType());
        assertEquals(16, new Gson().toJsonTree(SessionUploadRequestFactory.create(app, session.getInternalSessionId()).toRequest()).getAsJsonObject().get("sportTypeId").getAsInt());
        List<SessionSet> sets = database.getSessionSets(session.getInternalSessionId());
        assertEquals(3, sets.size());

        boolean widgetTold = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            widgetTold |= "com.dradatro.android.pushup.DATABASE_CHANGED".equals(broadcast.getAction());
        }
        assertTrue(widgetTold);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(FitnessAppSharingActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(16, ((SharingInfo) result.getSerializableExtra("sharingInfo")).getParameters().get("sportType"));
    }

    /** Cancel in the stop dialog goes on with the set: seven seconds without a count still end it. */
    @Test
    public void cancelInTheStopDialogKeepsTheSetEnding() throws Exception {
        final PushUpRecordActivity screen = Robolectric.buildActivity(PushUpRecordActivityPortrait.class).setup().get();
        assertTrue("preparation", SessionTestSupport.await(() -> screen.isSetActive()));
        SessionTestSupport.atRest();
        SessionTestSupport.squat();

        screen.findViewById(R.id.push_up_ll_button_panel).performClick();
        AlertDialog stop = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        stop.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.currentSetCount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        assertTrue(!screen.isSetActive());
        assertTrue(!screen.isFinishing());
    }

    /** Back in a pause, then cancel in the stop dialog: the pause goes on and the set before it is stored once. */
    @Test
    public void cancelInTheStopDialogDuringAPauseKeepsTheSetOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final PushUpRecordActivity screen = firstSetOfThreeSquats();

        screen.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        screen.findViewById(R.id.push_up_ll_button_panel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        long id = PushUpViewModel.getInstance().getMainViewModel().getSession().getInternalSessionId();
        PushUpDatabaseHelper database = PushUpDatabaseHelper.getInstance(app);
        assertEquals(3, database.getSession(id).getPushupsSum());
        assertEquals(1, database.getSessionSets(id).size());
    }

    /** The get-ready countdown running out before the first set (a count in the preparation), with no session yet as on a first record: the set opens, no pause is counted. */
    @Test
    public void getReadyCountdownBeforeTheFirstSetCountsNoPause() throws Exception {
        PushUpViewModel.getInstance().getMainViewModel().setSession(null);
        PushUpRecordActivity screen = Robolectric.buildActivity(PushUpRecordActivityPortrait.class).setup().get();
        screen.onManualCount(); // starts the get-ready countdown
        screen.countdown = 1;
        screen.startSession(); // what the countdown runs at its last second

        assertTrue(screen.isSetActive());
        assertEquals(0, screen.totalDurationMs);
    }

    /** With a best of 5 stored, the first set shows 5 as the record to beat. */
    @Test
    public void firstSetShowsTheStoredRecord() throws Exception {
        PushUpDatabaseHelper database = PushUpDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        Session earlier = new Session();
        earlier.setType(PreferenceEnums.SessionType.RECORD);
        earlier.setStartTime(1_000_000L);
        earlier.setUserId(PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get());
        database.updateSessionResults(database.insertSession(earlier, false), 5, 5, 1, 20_000, 1_030_000L, false);

        final PushUpRecordActivity screen = Robolectric.buildActivity(PushUpRecordActivityPortrait.class).setup().get();
        assertTrue("preparation", SessionTestSupport.await(() -> screen.isSetActive()));
        assertEquals("5", ((TextView) screen.findViewById(R.id.push_up_txt_record)).getText().toString());
    }

    /** Opens the screen and records a first set of three squats, ended by seven seconds without a count. */
    private static PushUpRecordActivity firstSetOfThreeSquats() throws Exception {
        final PushUpRecordActivity screen = Robolectric.buildActivity(PushUpRecordActivityPortrait.class).setup().get();
        assertTrue("preparation", SessionTestSupport.await(() -> screen.isSetActive()));
        SessionTestSupport.atRest();
        for (int i = 0; i < 3; i++) {
            SessionTestSupport.squat();
        }
        // seven seconds without a count end the set
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(!screen.isSetActive());
        return screen;
    }
}
