package com.dradatro.android.pushup.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.dradatro.android.pushup.database.DataTestSupport;
import com.dradatro.android.pushup.database.PreferenceEnums.ExerciseMode;
import com.dradatro.android.pushup.database.PreferenceEnums.SessionType;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.model.Session;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionUploadRequestFactoryTest {

    /**
     * The upload of a stored training session carries its sets (pauses left out) with the plan day's goals,
     * the plan key, level and day, and the session's calories.
     */
    @Test
    public void storedTrainingSessionBecomesUploadRequest() {
        DataTestSupport.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        DataTestSupport.startProvider(context);
        PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(context);
        int stageId = db.getStagesOfPlan(1).get(0).getStageId();
        db.activateTrainingPlan(1, stageId, 2);
        JsonObject request = uploadOfStoredSession(context, db, db.getActiveStageDay().getId());

        assertEquals(4, request.get("calories").getAsInt());
        JsonObject extended = request.getAsJsonObject("extendedData");
        assertEquals("squats_100", extended.get("trainingPlanKey").getAsString());
        assertEquals(stageId, extended.get("trainingPlanLevel").getAsInt());
        assertEquals(2, extended.get("trainingPlanLevelDay").getAsInt());
        JsonArray sets = extended.getAsJsonObject("fitness").getAsJsonArray("sets");
        assertEquals(2, sets.size());
        // day 2 is 5, pause, 4, pause, 3, pause, 3: each stored row is held against the plan's row of its place
        assertEquals(7, sets.get(0).getAsJsonObject().get("repetitions").getAsInt());
        assertEquals(5, sets.get(0).getAsJsonObject().get("repetitionsGoal").getAsInt());
        assertEquals(20_000, sets.get(0).getAsJsonObject().get("duration").getAsInt());
        assertEquals(4, sets.get(1).getAsJsonObject().get("repetitionsGoal").getAsInt());
        assertEquals(0, extended.getAsJsonObject("fitness").get("additionalRepetitionsInLastSet").getAsInt());
    }

    /**
     * A stored training session whose plan day is no longer in the database still becomes an upload request
     * with its sets, each held against its own repetitions, and without plan data.
     */
    @Test
    public void sessionWithMissingPlanDayBecomesUploadRequest() {
        DataTestSupport.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        DataTestSupport.startProvider(context);
        PushUpDatabaseHelper db = PushUpDatabaseHelper.getInstance(context);
        JsonObject request = uploadOfStoredSession(context, db, 999);

        assertEquals(4, request.get("calories").getAsInt());
        JsonObject extended = request.getAsJsonObject("extendedData");
        assertFalse(extended.has("trainingPlanKey"));
        JsonArray sets = extended.getAsJsonObject("fitness").getAsJsonArray("sets");
        assertEquals(2, sets.size());
        assertEquals(3, sets.get(1).getAsJsonObject().get("repetitions").getAsInt());
        assertEquals(3, sets.get(1).getAsJsonObject().get("repetitionsGoal").getAsInt());
    }

    /** Stores a training session of the given plan day (set of 7, pause, set of 3; 4 kcal) and builds its upload. */
    private static JsonObject uploadOfStoredSession(Context context, PushUpDatabaseHelper db, int stageDayId) {
        Session session = new Session();
        session.setType(SessionType.TRAINING);
        session.setStageDayId(stageDayId);
        session.setStartTime(1_000_000L);
        session.setUserId(-1L);
        long id = db.insertSession(session, false);
        db.insertSessionSet(id, 1, ExerciseMode.SET, 7, 1_000_000L, 1_020_000L);
        db.insertSessionSet(id, 2, ExerciseMode.PAUSE, 90, 1_020_000L, 1_110_000L);
        db.insertSessionSet(id, 3, ExerciseMode.SET, 3, 1_110_000L, 1_125_000L);
        db.updateSessionResults(id, 10, 7, 4, 90_000, 1_125_000L, false);
        return new Gson().toJsonTree(SessionUploadRequestFactory.create(context, id).toRequest()).getAsJsonObject();
    }
}
