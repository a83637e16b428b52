/*
 * Robolectric tests of PushUpDatabaseHelper that run each case against a new database: setUp
 * clears the cached singletons and provider statement lists, then starts the app's content
 * provider before any test calls getInstance. Calling getInstance on a new file seeds the squat
 * plan, and calling it on an older file moves the data into the current tables. The two upgrade
 * tests first write such a file under the same name with a plain SQLiteOpenHelper and close it.
 * They then make paused AsyncTasks run inline so the helper's work is done before the asserts.
 * tearDown resets that executor so it does not carry into later tests.
 */
package com.dradatro.android.pushup.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetails;

import com.dradatro.android.pushup.database.PreferenceEnums.ExerciseMode;
import com.dradatro.android.pushup.database.PreferenceEnums.SessionType;
import com.dradatro.android.pushup.database.PreferenceEnums.WorkoutStage;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.model.SessionSet;
import com.dradatro.android.pushup.model.SessionSummary;
import com.dradatro.android.pushup.model.StageDay;
import com.dradatro.android.pushup.model.TrainingLevel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PushUpDatabaseHelperTest {

    /**
     * Application context set in setUp; each test passes it to getInstance and to the helper calls
     * that need one.
     */
    private Context context;

    @Before
    public void setUp() {
        // Must come before anything builds the helper, cache or provider, so that they are created
        // again for this test's empty app instead of being reused from the last test.
        DataTestSupport.newProcess();
        context = RuntimeEnvironment.getApplication();
        // Started after the reset, so the provider is created against the cleared state before the
        // helper is first opened.
        DataTestSupport.startProvider(context);
    }

    @After
    public void tearDown() {
        // Undoes the inline executor installed by the upgrade tests; without it later tests would
        // also run AsyncTasks on the calling thread.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * The first open seeds the squat plan; the main tab then activates the plan's first stage on day 1
     * (as MainFragment does when no stage is active).
     */
    @Test
    public void squatPlanSeededOnFirstOpen() {
        PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(context);
        // -1 stands for no active stage: seeding alone activates nothing until
        // activateTrainingPlan is called.
        assertEquals(-1, db.getActiveStageId());

        List<TrainingLevel> stages = db.getStagesOfPlan(1);
        assertEquals(3, stages.size());
        // The count query must agree with the size of the loaded list; both give 3 for plan 1.
        assertEquals(3, db.getStageCountForPlan(1));
        assertEquals("squats_100", db.getTrainingPlan(1).getKey());
        assertEquals("Squats level 2", stages.get(1).getName());
        assertEquals(9, stages.get(0).getDays());
        assertEquals(19, db.getStageDayCount(stages.get(2).getStageId()));

        int stageId = stages.get(0).getStageId();
        // Arguments are plan id, stage id and day number; day 1 of the first stage becomes the
        // active day.
        db.activateTrainingPlan(1, stageId, 1);
        StageDay today = db.getActiveStageDay();
        assertEquals(1, today.getDayNr());
        // Day 1's total of 12 is spread over 7 set rows, so the rows include more than repetition
        // counts alone.
        assertEquals(12, today.getTotalSetValue());
        assertEquals(7, today.getSets().size());
        assertEquals("star_level_1", db.getStageImageName(stageId, WorkoutStage.MAIN_PROGRESS));
        // days 1-3 plus days 4-9 make the whole stage: 12 + 15 + 19 + 22 + 29 + 33 + 38 + 41 + 20
        assertEquals(229, db.getStageSumUpTo(stageId, 3) + db.getStageSumAfter(stageId, 3));
    }

    /**
     * A training session stored as the training screens do (row, sets and pauses, totals) is read back
     * and counted in the statistics by level, month, year and overall.
     */
    @Test
    public void savedSessionCountsInStatistics() {
        PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(context);
        int stageId = db.getStagesOfPlan(1).get(0).getStageId();
        db.activateTrainingPlan(1, stageId, 1);

        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.JUNE, 15, 12, 0, 0);
        // Calendar.set leaves the milliseconds of getInstance in place, so t0 is noon of June 15,
        // 2026, local time, plus whatever milliseconds the clock had.
        long t0 = start.getTimeInMillis();
        Session session = new Session();
        session.setType(SessionType.TRAINING);
        session.setStageDayId(db.getActiveStageDay().getId());
        session.setStartTime(t0);
        session.setUserId(-1L);
        // Passing false stores the session as the training screens do; a positive row id shows the
        // insert succeeded.
        long id = db.insertSession(session, false);
        assertTrue(id > 0);

        // Set rows 1 to 3: 10 repetitions over 30 s, a pause of value 60 over the next 60 s, and 8
        // repetitions over the last 30 s, so the session spans 120000 ms.
        db.insertSessionSet(id, 1, ExerciseMode.SET, 10, t0, t0 + 30000);
        db.insertSessionSet(id, 2, ExerciseMode.PAUSE, 60, t0 + 30000, t0 + 90000);
        db.insertSessionSet(id, 3, ExerciseMode.SET, 8, t0 + 90000, t0 + 120000);
        // 18 is 10 + 8 and 60000 is the pause in ms; the later asserts read back 5 as calories and
        // expect 10 as the best value.
        db.updateSessionResults(id, 18, 10, 5, 60000, t0 + 120000, false);

        Session stored = db.getSession(id);
        assertEquals(18, stored.getPushupsSum());
        assertEquals(5, stored.getCalories());
        // The pause is read straight from the sessions table's pauseInMillis column through the
        // helper below.
        assertEquals(60000, pauseInMillis(db, id));
        List<SessionSet> sets = db.getSessionSets(id);
        assertEquals(3, sets.size());
        assertEquals(ExerciseMode.PAUSE, sets.get(1).getSetType());
        assertEquals(60, sets.get(1).getSetValue());

        SessionSummary total = db.getTotalStatistics();
        assertEquals(18, total.pushupCount);
        // The total time is 120000, which is the span from t0 to the end time passed above, pause
        // included.
        assertEquals(120000, total.time);
        assertEquals(1, total.setCount);
        assertEquals(18, db.getStageStatistics(stageId).pushupCount);
        assertEquals(18, db.getMonthStatistics(start).pushupCount);
        assertEquals(18, db.getYearStatistics(start).pushupCount);
        // Cloned so that start stays in June; the clone moves to July 15, a month with no session,
        // so its count must be 0.
        Calendar july = (Calendar) start.clone();
        july.add(Calendar.MONTH, 1);
        assertEquals(0, db.getMonthStatistics(july).pushupCount);
        // The session's day, the 15th, is at index 14 of the chart's first row; the delta of 0
        // demands an exact 18.
        assertEquals(18, db.getMonthChartData(start)[0][14], 0f);
        assertEquals(10, db.getBestPushupsWithGamification(context));
    }

    /** Activating a day the stage doesn't have leaves the active day as it was. */
    @Test
    public void activatingMissingDayKeepsActiveDay() {
        PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(context);
        int stageId = db.getStagesOfPlan(1).get(0).getStageId();
        db.activateTrainingPlan(1, stageId, 3);

        // The first stage has 9 days (see the first test), so day 10 does not exist and the call
        // must change nothing.
        db.activateTrainingPlan(1, stageId, 10);

        assertEquals(3, db.getActiveStageDay().getDayNr());
        assertEquals(stageId, db.getActiveStageId());
    }

    /** The previous month/year arrow looks at the previous period only, not at the first days of this one. */
    @Test
    public void previousPeriodEndsBeforeThisOne() {
        PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(context);
        Calendar march2 = Calendar.getInstance();
        march2.set(2025, Calendar.MARCH, 2, 12, 0, 0);
        Calendar jan1 = Calendar.getInstance();
        jan1.set(2025, Calendar.JANUARY, 1, 6, 0, 0);
        // Two records: one ending at noon on March 2, 2025, and one ending at 6:00 on January 1,
        // 2025.
        insertRecordsEndingAt(db, march2, jan1);

        Calendar march15 = (Calendar) march2.clone();
        march15.set(Calendar.DAY_OF_MONTH, 15);
        Calendar april15 = (Calendar) march15.clone();
        april15.add(Calendar.MONTH, 1);
        // Seen from March 15, the January record lies before March, so this is true even though
        // the March 2 record is in the current month.
        assertTrue(db.hasSessionsBeforeMonth(march15));
        // The cutoff is in seconds, as the endTime column is compared here: one hour before March
        // 2 noon, which deletes only the January record.
        db.getWritableDatabase().delete("sessions", "endTime < ?", new String[] { String.valueOf(march2.getTimeInMillis() / 1000 - 3600) });
        // Only the March 2 record is left, and it lies inside March, so the arrow must not count
        // it as earlier.
        assertFalse(db.hasSessionsBeforeMonth(march15));
        // From April 15 the same March 2 record is in the previous month.
        assertTrue(db.hasSessionsBeforeMonth(april15));
        // Both remaining dates are in 2025, so nothing lies before the year of March 15.
        assertFalse(db.hasSessionsBeforeYear(march15));
    }

    /**
     * The month/year arrows see sessions near midnight: one late on the last day of the previous period
     * when the calendar is earlier in its day, and one early on the first day of the next period when the
     * calendar is later in its day.
     */
    @Test
    public void periodArrowsSeeSessionsNearMidnight() {
        PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(context);
        Calendar dec31Late = Calendar.getInstance();
        dec31Late.set(2024, Calendar.DECEMBER, 31, 23, 0, 0);
        Calendar jan1Early = Calendar.getInstance();
        jan1Early.set(2026, Calendar.JANUARY, 1, 1, 0, 0);
        // One record an hour before the end of 2024 and one an hour after the start of 2026; 2025
        // itself has none.
        insertRecordsEndingAt(db, dec31Late, jan1Early);

        Calendar jan15Noon = Calendar.getInstance();
        jan15Noon.set(2025, Calendar.JANUARY, 15, 12, 0, 0);
        Calendar dec15Noon = Calendar.getInstance();
        dec15Noon.set(2025, Calendar.DECEMBER, 15, 12, 0, 0);
        // From noon on January 15, 2025, the only earlier session is 13 hours later in its day
        // than the calendar, yet it must still count as being in the previous month and year.
        assertTrue(db.hasSessionsBeforeMonth(jan15Noon));
        // From noon on December 15, 2025, the January 1, 2026 session is earlier in its day than
        // the calendar and must still count as being in the next month and year.
        assertTrue(db.hasSessionsAfterMonth(dec15Noon));
        assertTrue(db.hasSessionsBeforeYear(jan15Noon));
        assertTrue(db.hasSessionsAfterYear(dec15Noon));
    }

    /**
     * A plan session from the server (level 1, day 9: one set on that day) is imported as not aborted,
     * and its set with no repetitions is kept as 0.
     */
    @Test
    public void syncedPlanSessionKeepsAbortFlagAndSets() {
        PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(context);
        // Server session 501: the two start and end times are 300000 ms apart, the plan is
        // squats_100, level 1, day 9, and the second set has null repetitions.
        String json = "{\"id\":501,\"sportTypeId\":16,\"calories\":4,\"startTime\":1750000000000,"
                + "\"endTime\":1750000300000,\"pause\":0,\"extData\":{\"trainingPlanKey\":\"squats_100\","
                + "\"trainingPlanLevel\":1,\"trainingPlanLevelDay\":9,\"fitness\":{\"maxRepetitions\":20,"
                + "\"sets\":[{\"repetitions\":20,\"duration\":60000},{\"repetitions\":null,\"duration\":5000}]}}}";
        List<RunSessionDetails> sessions = new ArrayList<>();
        // Gson builds the server's data class from the JSON, as the sync would receive it.
        sessions.add(new Gson().fromJson(json, RunSessionDetails.class));

        // syncSessions imports the list into the sessions and session_sets tables.
        db.syncSessions(sessions);

        // The local row is found by its serverSessionId column, which holds the JSON's id 501.
        long id = sessionIdOfServerSession(db, 501);
        Session stored = db.getSession(id);
        // 20 is 20 + 0: the null repetitions add nothing to the sum.
        assertEquals(20, stored.getPushupsSum());
        assertFalse(stored.isAborted());
        List<SessionSet> sets = db.getSessionSets(id);
        assertEquals(2, sets.size());
        assertEquals(0, sets.get(1).getSetValue());
    }

    /**
     * A version 2 database whose migration fails (its session sets already have a duration column) stays
     * at version 2, so the migration is tried again at the next open.
     */
    @Test
    public void failedUpgradeFromVersion2KeepsVersion() {
        // Same file name as the app's database, so the helper opens this file. Only session_sets
        // exists, and it already has the duration column the version 2 migration would add.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "dradatroPushUp", null, 2) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE session_sets(session_set_id INTEGER primary key autoincrement,session_id_fk INTEGER NOT NULL,"
                        + "set_nr INTEGER NOT NULL,set_type VARCHAR(1) NOT NULL,set_value INTEGER NOT NULL,starttime LONG,endtime LONG,"
                        + " duration LONG)");
            }

            // Never called: the file is new, so only onCreate runs, and it stamps the file as
            // version 2.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        old.getWritableDatabase();
        // Closed so that PushUpDatabaseHelper opens the file itself and sees version 2 on disk.
        old.close();
        // Any AsyncTask the helper starts while opening runs on this thread, so its outcome is in
        // place before the version is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(context);

        // The failed migration must leave the stored version at 2.
        assertEquals(2, db.getWritableDatabase().getVersion());
    }

    /**
     * A version 1 database (plans, sessions and push-up rows of the first app version) is moved into the
     * current tables: the session keeps its calories and sport type, its push-up rows become sets with
     * pauses between them, and training goes on the day after the last trained one.
     */
    @Test
    public void upgradeFromVersion1MigratesSessionsAndSets() {
        // Version 1 layout: plans, plan days, sessions and per-set push-up rows.
        SQLiteOpenHelper legacy = new SQLiteOpenHelper(context, "dradatroPushUp", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE training_plans(id INTEGER PRIMARY KEY, name TEXT, stages INTEGER, active INTEGER)");
                db.execSQL("CREATE TABLE training_plan_days(id INTEGER PRIMARY KEY, plan INTEGER, day INTEGER)");
                db.execSQL("CREATE TABLE training_sessions(id INTEGER PRIMARY KEY, day INTEGER, pushups INTEGER, record INTEGER,"
                        + " calories INTEGER, type TEXT, sportType INTEGER, startTime LONG, endTime LONG, serverId INTEGER,"
                        + " userId LONG, synced INTEGER, online INTEGER, fb INTEGER, twitter INTEGER)");
                db.execSQL("CREATE TABLE training_pushups(id INTEGER PRIMARY KEY, pushups INTEGER, startTime LONG, endTime LONG, session INTEGER)");
                db.execSQL("INSERT INTO training_plans VALUES (1, 'own', 1, 1)");
                // Session 5: day 3, 30 push-ups, record 12, 9 calories, sport type 16, times
                // 1000000 to 1000400, synced 1.
                db.execSQL("INSERT INTO training_sessions VALUES (5, 3, 30, 12, 9, 't', 16, 1000000, 1000400, 0, 0, 1, 0, 0, 0)");
                // Three push-up rows of 12, 10 and 8 (sum 30); the gaps between them are 1000160 -
                // 1000100 = 60 and 1000300 - 1000250 = 50.
                db.execSQL("INSERT INTO training_pushups VALUES (1, 12, 1000000, 1000100, 5)");
                db.execSQL("INSERT INTO training_pushups VALUES (2, 10, 1000160, 1000250, 5)");
                db.execSQL("INSERT INTO training_pushups VALUES (3, 8, 1000300, 1000400, 5)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        legacy.getWritableDatabase();
        legacy.close();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Opening the version 1 file triggers the move into the current tables; the old session id
        // 5 is kept.
        PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(context);

        Session session = db.getSession(5);
        assertEquals(9, session.getCalories());
        assertEquals(16, session.getSportType());
        // The old synced column of 1 carries over to isSynced.
        assertTrue(session.isSynced());
        List<SessionSet> sets = db.getSessionSets(5);
        // Five rows are 3 sets with 2 pauses between them; row 4 is the last set, 8.
        assertEquals(5, sets.size());
        assertEquals(ExerciseMode.PAUSE, sets.get(1).getSetType());
        // The first pause is the 60 between the end of the first push-up row and the start of the
        // second.
        assertEquals(60, sets.get(1).getSetValue());
        assertEquals(8, sets.get(4).getSetValue());
        assertEquals(30, db.getTotalStatistics().pushupCount);
        // The last trained day was 3, so the active day is 4.
        assertEquals(4, db.getActiveStageDay().getDayNr());
    }

    /** Stores a one-minute record of 5 for each day, ending at its time. */
    private static void insertRecordsEndingAt(PushUpDatabaseHelper db, Calendar... days) {
        for (Calendar day : days) {
            Session session = new Session();
            session.setType(SessionType.RECORD);
            session.setPushupsSum(5);
            // The start is set one minute before the end, so the record's end time is the given
            // calendar time.
            session.setStartTime(day.getTimeInMillis() - 60000);
            session.setEndTime(day.getTimeInMillis());
            session.setUserId(-1L);
            db.insertSession(session, false);
        }
    }

    /**
     * Looks up the local id of an imported server session; the test fails if no row matches, and
     * the cursor is closed either way.
     */
    private static long sessionIdOfServerSession(PushUpDatabaseHelper db, int serverSessionId) {
        Cursor cursor = db.getReadableDatabase().query("sessions", new String[] { "session_id" }, "serverSessionId = ?",
                new String[] { String.valueOf(serverSessionId) }, null, null, null);
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the stored pause of one session straight from the table; an id with no row would fail
     * at getInt rather than at an assert.
     */
    private static int pauseInMillis(PushUpDatabaseHelper db, long id) {
        Cursor cursor = db.getReadableDatabase().query("sessions", new String[] { "pauseInMillis" }, "session_id = ?",
                new String[] { String.valueOf(id) }, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }
}
