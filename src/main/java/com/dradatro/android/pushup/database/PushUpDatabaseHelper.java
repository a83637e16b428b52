/*
 * Keeps a push-up training program and the user's workout history in a local SQLite database.
 * Plans contain stages, stages contain numbered days, and days contain ordered sets. An active
 * flag in the plan, stage and day tables marks the user's current position in the program.
 * Sessions and their session sets record workouts. Timestamps are stored in seconds, while the
 * Session and SessionSet objects use milliseconds. Statistics and chart queries aggregate the
 * current user's finished sessions, onUpgrade migrates older schemas, and syncSessions inserts
 * server sessions that have no local row yet.
 */
package com.dradatro.android.pushup.database;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import at.dradatro.server.comm.resources.data.sportsession.ExtendedSportSessionData;
import at.dradatro.server.comm.resources.data.sportsession.FitnessSet;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetails;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;
import com.dradatro.android.pushup.database.PreferenceEnums.ExerciseMode;
import com.dradatro.android.pushup.database.PreferenceEnums.SessionType;
import com.dradatro.android.pushup.database.PreferenceEnums.WorkoutStage;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.model.SessionSet;
import com.dradatro.android.pushup.model.SessionSummary;
import com.dradatro.android.pushup.model.StageDay;
import com.dradatro.android.pushup.model.TrainingLevel;
import com.dradatro.android.pushup.model.TrainingPlan;
import com.dradatro.android.pushup.model.TrainingPushUps;
import com.dradatro.android.pushup.model.TrainingSet;
import com.dradatro.android.pushup.pro.ProAppConfig;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Singleton helper for the "dradatroPushUp" database. Public methods synchronize on the instance,
 * and most reads are wrapped in a transaction that nests inside any open one.
 */
public class PushUpDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = PushUpDatabaseHelper.class.getSimpleName();

    /**
     * Passed to SQLiteOpenHelper. Opening a file with a lower stored version runs onUpgrade with
     * that old version. createTables also compares its version argument with 3 to decide whether
     * session_sets gets the duration column.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Holds the application context that getInstance passes in. onCreate and the legacy migration
     * hand it to TrainingPlanSeeder.
     */
    private final Context context;
    /**
     * The User reference is taken once, in the constructor. Every per-user query calls
     * user.id.get() when it runs, so the id is read at query time rather than copied here.
     */
    private final User user;

    /**
     * Set by the first getInstance call and reused by every later call, whatever context those
     * calls pass.
     */
    private static PushUpDatabaseHelper instance = null;

    /**
     * Receives the outcome of onUpgrade from the AsyncTask's onPostExecute. A successful migration
     * always reports onUpgradeFinished(true). A failed one reports onUpgradeFailed.
     */
    public interface UpgradeListener {
        void onUpgradeFinished(boolean dataMigrated);
        void onUpgradeFailed();
    }

    /**
     * PushUpViewModel must already be usable here, because the user settings are fetched during
     * construction and kept in the user field.
     */
    protected PushUpDatabaseHelper(Context context) {
        super(context, "dradatroPushUp", null, DATABASE_VERSION);
        this.context = context;
        this.user = PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings();
    }

    /**
     * Stores the application context rather than the argument, so an Activity passed in is not
     * kept alive by the singleton. The context argument of later calls is ignored once the
     * instance exists.
     */
    public static PushUpDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            Context applicationContext = context.getApplicationContext();
            instance = new PushUpDatabaseHelper(applicationContext);
        }
        return instance;
    }

    /**
     * Accepts null so that finally blocks can call it even when the query never ran or returned no
     * cursor.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor!=null) {
            cursor.deactivate();
            cursor.close();
        }
    }

    /**
     * Returns the plan_id of a row whose active flag is 1, or -1 when no plan is active or the
     * query fails. The query itself lives in queryActivePlanId so that the migration can run it on
     * the database handle it already has open.
     */
    public synchronized int getActivePlanId() {
        int result = -1;
        SQLiteDatabase db = getWritableDatabase();
        result = queryActivePlanId(db);
        return result;
    }

    /**
     * The beginTransaction here nests inside any caller's transaction, such as
     * migrateLegacyData's. If several rows were flagged active, the first row the cursor returns
     * wins. activateTrainingPlanInDb keeps at most one plan flagged, because it matches on the
     * primary key.
     */
    private int queryActivePlanId(SQLiteDatabase db) {
        int result = -1;
        Cursor cursor = null;

        db.beginTransaction();
        try {
            cursor = db.query(
                    "training_plans",
                    new String[] { "plan_id" },
                    "active = ?",
                    new String[] { "1" },
                    null, null, null
                    );
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } else {
                return result;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Same pattern as getActivePlanId, but for training_stages. Returns -1 when no stage is
     * active.
     */
    public synchronized int getActiveStageId() {
        int result = -1;

        SQLiteDatabase db = getWritableDatabase();
        result = queryActiveStageId(db);

        return result;
    }

    /**
     * Reads stage_id from the first stage row with active = 1. Stages are activated by primary key
     * in activateTrainingPlanInDb, so at most one row normally matches.
     */
    private int queryActiveStageId(SQLiteDatabase db) {
        int result = -1;
        Cursor cursor = null;

        db.beginTransaction();
        try {
            cursor = db.query(
                    "training_stages",
                    new String[] { "stage_id" },
                    "active = ?",
                    new String[] { "1" },
                    null, null, null
                    );
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } else {
                return result;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Finds the day_id of the active day row, then loads the full StageDay with its ordered sets
     * through getStageDayByDayId. That call re-enters this object's monitor and opens another
     * nested transaction on the same connection. Returns null when no day is flagged active or on
     * error.
     */
    public synchronized StageDay getActiveStageDay() {
        StageDay result = null;
        Cursor cursor = null;

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            cursor = db.query(
                    "training_stage_days",
                    new String[] { "day_id" },
                    "active = ?",
                    new String[] { "1" },
                    null, null, null
                    );
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int activeDayId = cursor.getInt(0);
                    result = getStageDayByDayId(activeDayId);
                }
            } else {
                return result;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Moves the user's position in the program to the given plan, stage and day number. stageId is
     * a stage_id primary key and stageDay is a stage_day number within that stage.
     */
    public synchronized void activateTrainingPlan(long planId, int stageId, int stageDay) {
        final SQLiteDatabase db = getWritableDatabase();
        activateTrainingPlanInDb(planId, stageId, stageDay, db);
    }

    /**
     * First counts the day rows matching (stageId, stageDay). If there are none, every active flag
     * stays as it was. For example, when the migration asks for day N+1 of a stage that has N
     * days, the count is 0 and nothing moves. planId is not checked against the stage's
     * plan_id_fk. Failures are logged at debug level, and the transaction is not marked
     * successful.
     */
    private void activateTrainingPlanInDb(long planId, int stageId, int stageDay, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            Cursor cursor = db.query("training_stage_days",
                    new String[] { "COUNT(*)" },
                    "stage_id_fk = ? AND stage_day = ?",
                    new String[] { String.valueOf(stageId), String.valueOf(stageDay) },
                    null, null, null, null);

            int count = 0;
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            closeCursor(cursor);

            // All flags in the three tables are cleared before the chosen rows are set. The new
            // position therefore replaces the old one instead of adding a second active row per
            // table. The day update can still flag several rows if the same (stage_id_fk,
            // stage_day) pair exists more than once.
            if (count > 0) {
                ContentValues planValues = new ContentValues();
                planValues.put("active", 0);
                db.update("training_plans", planValues, null, null);

                ContentValues stageValues = new ContentValues();
                stageValues.put("active", 0);
                db.update("training_stages", stageValues, null, null);

                ContentValues dayValues = new ContentValues();
                dayValues.put("active", 0);
                db.update("training_stage_days", dayValues, null, null);

                ContentValues values = new ContentValues();
                values.put("active", 1);
                db.update("training_plans", values, "plan_id = ?", new String[] { String.valueOf(planId) });
                values.clear();
                values.put("active", 1);
                db.update("training_stages", values, "stage_id = ?", new String[] { String.valueOf(stageId) });
                values.clear();
                values.put("active", 1);
                db.update("training_stage_days", values, "stage_id_fk = ? AND stage_day = ?", new String[] { String.valueOf(stageId), String.valueOf(stageDay) });
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads the stored "stages" column of the plan; it does not count training_stages rows.
     * Returns 0 when the plan is missing or on error.
     */
    public synchronized int getStageCountForPlan(int planId) {
        int result = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            cursor = db.query("training_plans",
                    new String[] { "stages" },
                    "plan_id = ?",
                    new String[] {String.valueOf(planId) },
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Builds one TrainingLevel per stage row of the plan and returns an empty list when there are
     * none. The query has no ORDER BY, so the list follows whatever order SQLite returns, not
     * stage_nr.
     */
    public synchronized List<TrainingLevel> getStagesOfPlan(int planId) {
        List<TrainingLevel> result = null;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        result = new ArrayList<TrainingLevel>();
        db.beginTransaction();
        try {
            cursor = db.query(
                    "training_stages",
                    new String[] {
                            "stage_id",
                            "plan_id_fk",
                            "stage_nr",
                            "stage_name",
                            "days",
                            "active"
                    },
                    "plan_id_fk = ?",
                    new String[] { String.valueOf(planId) },
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        int id = cursor.getInt(0);
                        int planIdFk = cursor.getInt(1);
                        int stageNr = cursor.getInt(2);
                        String stageName = cursor.getString(3);
                        int days = cursor.getInt(4);
                        // The stored flag counts as active only when it equals exactly 1; any
                        // other value reads as false.
                        boolean active = cursor.getInt(5) == 1 ? true : false;
                        result.add(new TrainingLevel(id, planIdFk, stageNr, stageName, days, active));
                        cursor.moveToNext();
                    }
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns null when no stage has this id. The early return inside the try still runs the
     * finally block, which ends the transaction and closes the cursor.
     */
    public synchronized TrainingLevel getStage(int stageId) {
        TrainingLevel result = null;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            cursor = db.query(
                    "training_stages",
                    new String[] {
                            "plan_id_fk",
                            "stage_nr",
                            "stage_name",
                            "days",
                            "active"
                    },
                    "stage_id = ?",
                    new String[] { String.valueOf(stageId) },
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int planIdFk = cursor.getInt(0);
                    int stageNr = cursor.getInt(1);
                    String stageName = cursor.getString(2);
                    int days = cursor.getInt(3);
                    boolean active = cursor.getInt(4) == 1 ? true : false;
                    result = new TrainingLevel(stageId, planIdFk, stageNr, stageName, days, active);
                    return result;
                }
            } else {
                return null;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Loads key, stored stage count and active flag for one plan, or null when the id is unknown.
     * As in getStage, the return happens inside the try, and the finally block still cleans up.
     */
    public synchronized TrainingPlan getTrainingPlan(int planId) {
        TrainingPlan result = null;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            cursor = db.query("training_plans",
                    new String[] { "key", "stages", "active" },
                    "plan_id = ?",
                    new String[] { String.valueOf(planId) }, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String key = cursor.getString(0);
                    int stages = cursor.getInt(1);
                    boolean active = cursor.getInt(2) == 1 ? true : false;
                    result = new TrainingPlan(planId, key, stages, active);
                    return result;
                }
            } else {
                return null;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Reads the "days" column of the stage, or 0 when the stage does not exist. getStageDay,
     * getRemainingDays and getStageChartData use this value as the highest day number.
     */
    public synchronized int getStageDayCount(int stageId) {
        int result = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            cursor = db.query(
                    "training_stages",
                    new String[] {
                            "days"
                    },
                    "stage_id= ?",
                    new String[] { String.valueOf(stageId) },
                    null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Turns every TRAINING session into a RECORD session with no day link. After this, training
     * history no longer counts toward stage statistics, the stage chart or the last trained day.
     * It then moves the active position to stage_id 1, day 1 of the currently active plan. The
     * literal 1 is a stage primary key, not a stage_nr. If that day does not exist, the flags stay
     * unchanged.
     */
    public synchronized void resetTrainingSessions() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("type", SessionType.RECORD.toString());
            values.put("day_id_fk", (String) null); // resets the day id
            db.update("sessions", values, "type = ?", new String[] { SessionType.TRAINING.toString() });

            // getActivePlanId and activateTrainingPlan open nested transactions on the same
            // connection, so the session rewrite and the reactivation commit or roll back as one
            // unit when this outer transaction ends.
            activateTrainingPlan(getActivePlanId(), 1, 1);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clamps the requested day number to the stage's day count before querying. For example,
     * asking for day 12 of a stage with days = 10 loads day 10. For an unknown stage the count is
     * 0, the day becomes 0, no row matches, and the method returns null. The sets are loaded
     * inside the same transaction.
     */
    public synchronized StageDay getStageDay(int stageId, int stageDay) {
        StageDay result = null;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            int maxStageDay = getStageDayCount(stageId);
            if (stageDay>maxStageDay) {
                stageDay = maxStageDay;
            }

            cursor = db.query(
                    "training_stages AS s, training_stage_days AS d",
                    new String[] {
                            "day_id",
                            "nexttraining"
                    },
                    "s.stage_id = d.stage_id_fk AND s.stage_id = ? AND d.stage_day = ?",
                    new String[] { String.valueOf(stageId), String.valueOf(stageDay) },
                    null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int dayId =   cursor.getInt(0);

                    int next_training = cursor.getInt(1);
                    result = new StageDay(dayId, stageId, stageDay, next_training);
                    List<TrainingSet> sets = loadSetsForDay(db, dayId);
                    result.setSets(sets);
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Sums the nexttraining values of the stage's days that lie strictly after stageDay and
     * strictly before the last day. For example, stageDay 3 with days = 6 adds days 4 and 5. An
     * aggregate query returns one row even when nothing matches. The SUM is then NULL, and it is
     * read through getInt as 0 on Android's SQLite cursor.
     */
    public synchronized int getRemainingDays(int stageId, int stageDay) {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        int maxStageDay = getStageDayCount(stageId);
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "training_stages AS s, training_stage_days AS d",
                    new String[] { "stage_day", "day_id", "SUM (nexttraining) remaining" },
                    "s.stage_id = d.stage_id_fk AND s.stage_id = ? AND d.stage_day > ? AND d.stage_day < ?",
                    new String[] { String.valueOf(stageId), String.valueOf(stageDay), String.valueOf(maxStageDay) },
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                db.setTransactionSuccessful();
                // The value is read by the alias "remaining". The stage_day and day_id columns in
                // the projection are not used.
                result = cursor.getInt(cursor.getColumnIndex("remaining"));
            } else {
                db.setTransactionSuccessful();
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Adds up set_value over the SET rows of training_sets for days 1 through stageDay of the
     * stage; PAUSE rows are excluded by the set_type filter. For example, day 1 with sets 2 and 3
     * and day 2 with set 4 give 9 for stageDay 2.
     */
    public synchronized int getStageSumUpTo(int stageId, int stageDay) {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = db.query(
                    "training_stage_days JOIN training_sets ON day_id = day_id_fk",
                    new String[] { "stage_day", "stage_id_fk", "set_type", "SUM (set_value) stage_sum" },
                    "stage_id_fk = ? AND set_type = ? AND stage_day <= ?",
                            new String[] { String.valueOf(stageId), ExerciseMode.SET.toString(), String.valueOf(stageDay) },
                            null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                db.setTransactionSuccessful();
                result = cursor.getInt(cursor.getColumnIndex("stage_sum"));
            } else {
                db.setTransactionSuccessful();
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Counterpart of getStageSumUpTo using stage_day > stageDay. For the same stage and day, the
     * two results together give the SET total of the whole stage. With no later days, the SUM is
     * NULL and reads as 0.
     */
    public synchronized int getStageSumAfter(int stageId, int stageDay) {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = db.query(
                    "training_stage_days JOIN training_sets ON day_id = day_id_fk",
                    new String[] { "stage_day", "stage_id_fk", "set_type", "SUM (set_value) stage_sum" },
                    "stage_id_fk = ? AND set_type = ? AND stage_day > ?",
                            new String[] { String.valueOf(stageId), ExerciseMode.SET.toString(), String.valueOf(stageDay) },
                            null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                db.setTransactionSuccessful();
                result = cursor.getInt(cursor.getColumnIndex("stage_sum"));
            } else {
                db.setTransactionSuccessful();
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Public entry that takes the monitor and the writable database, then delegates to
     * loadStageDay. The migration calls loadStageDay directly with its own handle.
     */
    public synchronized StageDay getStageDayByDayId(int dayId) {
        final SQLiteDatabase db = getWritableDatabase();
        return loadStageDay(dayId, db);
    }

    /**
     * When no row has this dayId, the method still builds a StageDay with stage id 0, day number
     * 0, nexttraining 0 and an empty set list instead of returning null. Callers such as
     * getStageChartData filter on getDayNr() > 0, and the migration relies on the day number 0 in
     * this case. null comes back only when the query returns no cursor or an exception is thrown.
     */
    private StageDay loadStageDay(int dayId, SQLiteDatabase db) {
        StageDay result = null;
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.query(
                    "training_stage_days",
                    new String[] {
                            "stage_id_fk",
                            "stage_day",
                            "nexttraining"
                    },
                    "day_id = ?",
                    new String[] { String.valueOf(dayId) },
                    null, null, null);
            int stage_id = 0, day = 0, next_training = 0;

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    stage_id =   cursor.getInt(0);
                    day =   cursor.getInt(1);
                    next_training = cursor.getInt(2);
                }
            } else {
                return result;
            }

            cursor.close();
            result = new StageDay(dayId, stage_id, day, next_training);

            List<TrainingSet> sets = loadSetsForDay(db, dayId);

            result.setSets(sets);



            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Opens no transaction and catches nothing, so it runs inside the caller's transaction and its
     * exceptions reach the caller's catch block. The join with training_stage_days returns no sets
     * for an unknown dayId. Rows are ordered by set_nr, so the list keeps the plan's order of sets
     * and pauses.
     */
    private synchronized List<TrainingSet> loadSetsForDay(SQLiteDatabase db, int dayId) {
        List<TrainingSet> sets = new ArrayList<TrainingSet>();
        Cursor cursor = null;

        try {
            cursor = db.query(
                    "training_stage_days AS d, training_sets AS t",
                    new String[] {
                            "t.set_type",
                            "t.set_value"
                    },
                    "d.day_id = t.day_id_fk AND d.day_id = ?",
                    new String[] { String.valueOf(dayId)  },
                    null, null, "t.set_nr ASC");

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        String type = cursor.getString(0);
                        int value = cursor.getInt(1);
                        sets.add(new TrainingSet(ExerciseMode.fromString(type), value));
                        cursor.moveToNext();
                    }
                }
            } else {
                return sets;
            }
        } finally {
            closeCursor(cursor);
        }

        return sets;
    }

    /**
     * Reads the stage's day numbers and loads each one through getStageDay. That means one extra
     * query per day, each with its own clamp and nested transaction. The query has no ORDER BY, so
     * the list follows the table order returned. Returns an empty list for an unknown stage.
     */
    public synchronized List<StageDay> getStageDays(int stageId) {
        SQLiteDatabase db = getWritableDatabase();
        List<StageDay> result = new ArrayList<StageDay>();

        db.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = db.query(
                    "training_stage_days",
                    new String[] {
                            "stage_day"
                    },
                    "stage_id_fk = ?",
                    new String[] { String.valueOf(stageId) },
                    null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        int day = cursor.getInt(0);
                        StageDay stageDay = getStageDay(stageId, day);
                        result.add(stageDay);
                        cursor.moveToNext();
                    }
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * The distinct query returns each day_id_fk once, even when that day was trained several
     * times. It covers only finished (endTime > 0), non-aborted sessions of the current user.
     * Sessions without a day link also form one distinct row, read through getInt.
     */
    public synchronized List<Integer> getSessionDayIds() {
        SQLiteDatabase db = getWritableDatabase();
        List<Integer> result = new ArrayList<Integer>();

        db.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = db.query(true, "sessions",
                    new String[] { "day_id_fk" },
                    "aborted = ? AND userId = ? AND endTime > 0",
                    new String[] { "0", String.valueOf(user.id.get()) }, null, null, null, null);

            if (cursor != null) {
                while(cursor.moveToNext()) {
                    result.add(cursor.getInt(0));
                }
                cursor.close();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * The MAX is taken over 'yyyy-MM-dd' strings, which sort in the same order as the dates. DATE
     * of 'unixepoch' is the UTC date, and SimpleDateFormat parses it as midnight in the device's
     * zone. With no matching session the aggregate still returns one row holding NULL. Parsing
     * that null throws, and the inner catch turns it into a null result.
     */
    public synchronized Calendar getLastSessionDate(int dayId) {
        Calendar result = null;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "sessions",
                    new String[] {
                            "MAX(DATE(DATETIME(endTime, 'unixepoch')))"
                    },
                    "type = ? AND aborted = ? AND userId = ? AND endTime > 0 AND day_id_fk = ?",
                    new String[] {SessionType.TRAINING.toString(), "0", String.valueOf(user.id.get()), String.valueOf(dayId) },
                    null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date parsedDate = format.parse(cursor.getString(0));
                        result = Calendar.getInstance();
                        result.setTime(parsedDate);
                    } catch (Exception e) {
                        result = null;
                    }

                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Takes the endTime of the newest matching session through ORDER BY endTime DESC with limit 1,
     * then converts it to a UTC date string. An empty result gives getCount() of 0 and a null
     * return. Parse failures are swallowed, leaving the result null.
     */
    public synchronized Calendar getLatestSessionDate(int dayId) {
        Calendar result = null;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "sessions",
                    new String[] {
                            "DATE(DATETIME(endTime, 'unixepoch'))"
                    },
                    "type = ? AND aborted = ? AND userId = ? AND day_id_fk = ? AND endTime > 0",
                    new String[] {SessionType.TRAINING.toString(), "0", String.valueOf(user.id.get()), String.valueOf(dayId) },
                    null, null, "endTime DESC", "1");

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date parsedDate = format.parse(cursor.getString(0));
                        result = Calendar.getInstance();
                        result.setTime(parsedDate);
                    } catch (Exception e) {
                    }

                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns an empty Session, not null, when no row matches or the session is unfinished
     * (endTime 0). null comes back only when an exception is caught. Column positions below follow
     * the projection order, so any change to the column list must move every index.
     */
    public synchronized Session getSession(long sessionId) {
        Session result = null;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        result = new Session();
        db.beginTransaction();
        try {
            cursor = db.query(
                    "sessions",
                    new String[] {
                            "session_id",
                            "day_id_fk",
                            "pushupsSum", "pushupsRecord", "pauseInMillis",
                            "type", "aborted", "calories",
                            "startTime", "endTime",
                            "serverSessionId",
                            "userId", "sportType", "isOnline",
                            "isSharedOnFb", "isSharedOnTwitter", "isSharedOnGPlus"
                    },
                    "session_id = ? AND endTime > 0",
                    new String[] { String.valueOf(sessionId) },
                    null, null,
                    null,
                    "1");


            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                result.setInternalSessionId(cursor.getInt(0));
                result.setStageDayId(cursor.getInt(1));
                result.setPushupsSum(cursor.getInt(2));
                result.setPushupsRecord(cursor.getInt(3));

                // column 4 (pauseInMillis) is not read
                result.setType(SessionType.fromString(cursor.getString(5)));

                result.setAborted((cursor.getInt(6) == 1 ? true : false));
                result.setCalories(cursor.getInt(7));

                // startTime and endTime are stored in seconds and multiplied here into
                // milliseconds. A stored 1500 becomes 1_500_000.
                result.setStartTime(cursor.getLong(8)*1000);
                result.setEndTime(cursor.getLong(9)*1000);

                result.setServerSessionId(cursor.getInt(10));
                result.setUserId(cursor.getLong(11));
                result.setSportType(cursor.getInt(12));
                result.setOnline((cursor.getInt(13) == 1 ? true : false));
                result.setSharedOnFb((cursor.getInt(14) == 1 ? true : false));
                result.setSharedOnTwitter((cursor.getInt(15) == 1 ? true : false));

                // The isSharedOnGPlus column holds the synced flag. insertSessionInDb writes
                // session.isSynced() into the same column, so reads and writes stay paired.
                result.setSynced((cursor.getInt(16) == 1 ? true : false));

            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns the sets of one session ordered by endtime. An unknown session gives an empty list.
     * starttime and endtime are converted from seconds to milliseconds, but duration is returned
     * as stored, in seconds. A row with starttime 100, endtime 145 and duration 45 yields 100_000,
     * 145_000 and 45.
     */
    public synchronized List<SessionSet> getSessionSets(long sessionId) {
        SQLiteDatabase db = getWritableDatabase();
        List<SessionSet> result = new ArrayList<SessionSet>();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.query(
                    "session_sets",
                    new String[] {
                            "session_set_id",   // 0
                            "set_nr",           // 1
                            "set_type",         // 2
                            "set_value",        // 3
                            "starttime",        // 4
                            "endtime",          // 5
                            "duration"          // 6
                    },
                    "session_id_fk = ?",
                    new String[] { String.valueOf(sessionId) },
                    null, null, "endtime ASC");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    int sessionSetId = cursor.getInt(0);
                    int setNr = cursor.getInt(1);
                    String setType = cursor.getString(2);
                    int value = cursor.getInt(3);
                    long startTime = cursor.getLong(4) * 1000;
                    long endTime = cursor.getLong(5) * 1000;
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));

                    SessionSet sessionSet = new SessionSet(sessionSetId, sessionId, setNr, ExerciseMode.fromString(setType), value, startTime, endTime, duration);
                    result.add(sessionSet);
                    cursor.moveToNext();
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns the new row id, or -1 when the session is null or the insert fails. With putId true,
     * the object's own internal id is written as session_id. The migration uses this to keep
     * legacy ids, so legacy pushup rows still point at the right session. With putId false,
     * SQLite's autoincrement assigns the id.
     */
    public synchronized long insertSession(Session session, boolean putId) {
        Log.i(TAG, "addSession, putId: " + putId);
        final long result;
        final SQLiteDatabase db = getWritableDatabase();
        result = insertSessionInDb(session, putId, db);

        return result;
    }

    /**
     * Millisecond times are divided by 1000, which drops any sub-second part. For example,
     * 1_500_999 ms is stored as 1500. pauseInMillis always starts at 0 here; updateSessionResults
     * writes the real value later. SQLiteDatabase.insert returns -1 instead of throwing on a
     * conflict such as a duplicate session_id.
     */
    private long insertSessionInDb(Session session, boolean putId, SQLiteDatabase db) {
        long result = -1;
        if (session != null) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();

                if (putId) {
                    values.put("session_id", session.getInternalSessionId());
                }
                values.put("day_id_fk", session.getStageDayId());

                values.put("pushupsSum", session.getPushupsSum());
                values.put("pushupsRecord", session.getPushupsRecord());
                values.put("pauseInMillis", 0);
                values.put("type", session.getType().toString());
                values.put("aborted", session.isAborted()?1:0);
                values.put("calories", session.getCalories());
                values.put("startTime", session.getStartTime() / 1000);
                values.put("endTime", session.getEndTime() / 1000);
                values.put("serverSessionId", session.getServerSessionId());
                values.put("userId", session.getUserId());
                values.put("sportType", session.getSportType());
                values.put("isOnline", session.isOnline() ? 1 : 0);
                values.put("isSharedOnFb", session.isSharedOnFb() ? 1 : 0);
                values.put("isSharedOnTwitter", session.isSharedOnTwitter() ? 1 : 0);
                values.put("isSharedOnGPlus", session.isSynced() ? 1 : 0);

                result = db.insert("sessions", null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
        }

        return result;
    }

    public synchronized long insertSessionSet(long sessionId, int setNr, ExerciseMode type, int value, long startTime, long endTime) {
        final long result;
        final SQLiteDatabase db = getWritableDatabase();
        result = insertSessionSetInDb(sessionId, setNr, type, value, startTime, endTime, db);

        return result;
    }

    /**
     * No row is written, and -1 is returned, when value, startTime or sessionId is 0. A
     * zero-repetition set or a zero-second pause is therefore never stored. Times become seconds,
     * and duration is the millisecond difference divided by 1000. For example, start 100_000 and
     * end 145_500 give starttime 100, endtime 145 and duration 45. The session id is narrowed to
     * int for the foreign key column.
     */
    private long insertSessionSetInDb(long sessionId, int setNr,
            ExerciseMode type, int value, long startTime, long endTime,
            SQLiteDatabase db) {
        long result = -1;

        if (value!=0 && startTime!=0 && sessionId!=0) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();

                values.put("session_id_fk", (int) sessionId);
                values.put("set_nr", setNr);
                values.put("set_type", type.toString());
                values.put("set_value", value);
                values.put("starttime", startTime / 1000);
                values.put("endtime", endTime / 1000);
                values.put("duration", (endTime - startTime) / 1000);
                result = db.insert("session_sets", null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
        }

        return result;
    }

    /**
     * Writing a positive endTime is what makes a session visible to the statistics, chart and
     * history queries, because they all filter on endTime > 0. An endTime below 1000 ms is stored
     * as 0, and the session stays hidden. pauseInMillis is stored unchanged in milliseconds.
     */
    public synchronized void updateSessionResults(long sessionId, int sum, int record, int calories, int pauseInMillis, long endTime, boolean abort) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("pushupsSum", sum);
            values.put("pushupsRecord", record);
            values.put("aborted", abort ? 1 : 0);
            values.put("pauseInMillis", pauseInMillis);
            values.put("calories", calories);
            values.put("endTime", endTime / 1000);

            db.update("sessions", values, "session_id = ?", new String[] { String.valueOf(sessionId) });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The boolean is stored by SQLite as 1 or 0. Setting it moves the session from
     * getOfflineSessionIds, which selects isOnline=0, to getOnlineSessionMappings, which selects
     * isOnline=1. That mapping lets syncSessions recognise it through serverSessionId.
     */
    public synchronized void updateSessionOnline(long sessionId, int serverSessionId, boolean isOnline) {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("serverSessionId", serverSessionId);
            values.put("isOnline", isOnline);
            db.update("sessions", values, "session_id = ?", new String[] { String.valueOf(sessionId) });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Highest pushupsRecord over all finished sessions of the user, of any type and including
     * aborted ones. With no sessions the MAX is NULL and is read as 0.
     */
    public synchronized int getMaxPushupsRecord() {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = db.query(
                    "sessions",
                    new String[] { "MAX(pushupsRecord)"},
                    "userId = ? AND endTime > 0",
                    new String[] { String.valueOf(user.id.get()) },
                    null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns whichever is larger: the local best record, or the repetition count FitnessAppCache
     * holds for the configured gamification branch. The method itself is not synchronized; only
     * the getMaxPushupsRecord call holds the monitor.
     */
    public int getBestPushupsWithGamification(Context context) {
        final String gamificationAppBranch = ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getGamificationAppBranch();
        return Math.max(getMaxPushupsRecord(), FitnessAppCache.getInstance(context).getRepetitionCount(gamificationAppBranch));
    }

    /**
     * Sums pushupsSum over every finished session of the user, including aborted and RECORD
     * sessions. Returns 0 when there are none.
     */
    public synchronized int getTotalPushups() {
        int result = 0;
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "sessions",
                    new String[] { "SUM(pushupsSum)" },
                    "userId = ? AND endTime > 0",
                    new String[] { String.valueOf(user.id.get()) },
                    null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Despite the MAX-like name, the query takes SUM(pushupsSum). It adds up the user's finished,
     * non-aborted sessions linked to any day of the stage. RECORD sessions without a day link drop
     * out of the join.
     */
    public synchronized int getMaxTrainingPushups(int stageId) {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "sessions AS s, training_stage_days AS d",
                    new String[] {
                            "SUM(pushupsSum)"
                    },
                    "d.stage_id_fk = ? AND d.day_id = s.day_id_fk AND s.aborted = ? AND s.userId = ? AND s.endTime > 0",
                    new String[] { String.valueOf(stageId), "0", String.valueOf(user.id.get()) },
                    null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Counts the user's finished sessions whose pushupsSum is not 0. For example, sessions with
     * sums 20, 0 and 15 count as 2.
     */
    public synchronized int getSessionCount() {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("sessions",
                    new String[] { "COUNT(pushupsSum)" },
                    "pushupsSum NOT LIKE 0 AND userId = ? AND endTime > 0",
                    new String[] { String.valueOf(user.id.get()) },
                    null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Counts distinct UTC calendar dates on which the user finished a non-aborted session of this
     * stage. Two sessions on the same UTC date count once. Sessions at 23:30 UTC and at 00:30 UTC
     * the next morning count as two days.
     */
    public synchronized int getTrainingDayCount(int stageId) {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "sessions AS s, training_stage_days AS d",
                    new String[] {
                            "COUNT(DISTINCT DATE(DATETIME(s.endTime, 'unixepoch')))"
                    },
                    "d.stage_id_fk = ? AND d.day_id = s.day_id_fk AND s.aborted = ? AND s.userId = ? AND s.endTime > 0",
                    new String[] { String.valueOf(stageId), "0", String.valueOf(user.id.get()) },
                    null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Takes the newest non-aborted session of the user that is linked to a day. The LIMIT is
     * appended inside the orderBy string, so only one row comes back. Unfinished sessions are not
     * filtered out, but NULL or 0 endTime values sort last under DESC. No transaction is opened
     * here. Returns null when no such session exists.
     */
    public synchronized StageDay getLastTrainedStageDay() {
        StageDay result = null;
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            cursor = db.query(
                    "training_stage_days AS d,sessions AS s",
                    new String[] { "stage_id_fk", "stage_day", "nexttraining", "day_id" },
                    "s.userId=" + String.valueOf(user.id.get()) + " AND s.aborted=? AND d.day_id = s.day_id_fk",
                    new String[] { "0" },
                    null, null, "endTime DESC LIMIT 1");

            if (cursor == null || cursor.getCount() < 1) {
                return null;
            }

            cursor.moveToFirst();
            int stageId = cursor.getInt(0);
            int dayNr = cursor.getInt(1);
            int nextTraining = cursor.getInt(2);
            int dayId = cursor.getInt(3);
            result = new StageDay(dayId, stageId, dayNr, nextTraining);
            result.setSets(loadSetsForDay(db, dayId));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * The inner query sums pushupsSum per group of the user's finished sessions, and the outer
     * query takes the largest group total. groupBy is concatenated into the SQL. It is private,
     * and its two callers in this class pass fixed SQL expressions. No rows make MAX return NULL,
     * which is read as 0.
     */
    private synchronized int getMaxGroupedPushups(String groupBy) {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.rawQuery("SELECT MAX(pushups) FROM (SELECT SUM(pushupsSum) as pushups FROM sessions WHERE userId = ? AND endTime > 0 GROUP BY "
                    + groupBy + ")", new String[] { String.valueOf(user.id.get()) });
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return result;
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Groups by UTC date. Sessions of 30 and 20 on one UTC date and 40 on the next return 50.
     */
    public synchronized int getMaxPushupsPerDay() {
        return getMaxGroupedPushups("DATE(DATETIME(endTime, 'unixepoch'))");
    }

    /**
     * Sessions summing 120 in one UTC month and 90 in another return 120.
     */
    public synchronized int getMaxPushupsPerMonth() {
        // Groups by the year and month of the UTC endTime.
        return getMaxGroupedPushups("strftime('%Y-%m', DATETIME(endTime, 'unixepoch'))");
    }

    /**
     * Returns the largest single-session pushupsSum among the user's finished, non-aborted
     * TRAINING sessions in the stage, which is the session total, not the pushupsRecord column. An
     * aggregate always yields a row, so the first branch runs, and an empty stage reads NULL as 0.
     */
    public synchronized int getMaxPushupsRecordOfStage(int stageId) {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        Cursor cursor = null;
        try {
            cursor = db.query(
                    "sessions AS s, training_stage_days AS d",
                    new String[] {
                            "MAX(pushupsSum)"
                    },
                    "s.type = ? AND d.stage_id_fk = ? AND d.day_id = s.day_id_fk AND s.aborted = ? AND s.userId = ? AND s.endTime > 0",
                            new String[] { SessionType.TRAINING.toString(), String.valueOf(stageId), "0", String.valueOf(user.id.get()) },
                            null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
                return result;
            } else {
                db.setTransactionSuccessful();
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns a single row with one slot per day number of the stage, filled with the pushupsSum
     * of a finished training session for that day. A session for day 3 with 25 push-ups sets
     * result[0][2] = 25. When a day was trained several times, the last row the cursor returns
     * overwrites earlier ones. Days never trained stay 0.
     */
    public synchronized float[][] getStageChartData(int stageId) {
        float result[][] = new float[1][1];

        int maxDays = 0;

        SQLiteDatabase db = getWritableDatabase();
        String[] projection = new String[] {
                "pushupsSum",
                "s.day_id_fk"
        };
        db.beginTransaction();
        Cursor cursor = null;
        try {
            maxDays = getStageDayCount(stageId);
            // Sized from the stage's "days" column, so an unknown stage gives a zero-length row.
            // The 1×1 array from the declaration survives only if something fails before this
            // line.
            result = new float[1][maxDays];

            cursor = db.query("sessions AS s, training_stage_days AS d", projection,
                    "s.type = ? AND d.stage_id_fk = ? AND d.day_id = s.day_id_fk AND s.aborted = ? AND s.userId = ? AND s.endTime > 0",
                    new String[] { SessionType.TRAINING.toString(), String.valueOf(stageId), "0", String.valueOf(user.id.get()) }, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        int val = cursor.getInt(0);
                        int dayId = cursor.getInt(1);
                        // Each session row loads its day with loadStageDay inside this
                        // transaction, only to learn the day number.
                        StageDay day = loadStageDay(dayId, db);
                        if (day!=null) {
                            // loadStageDay returns day number 0 for an unknown day id, and the
                            // bound check also drops day numbers above the stage's day count. Both
                            // cases are skipped instead of writing outside the array.
                            if (day.getDayNr()>0 && day.getDayNr() <= result[0].length) {
                                result[0][day.getDayNr()-1] = val;
                            }
                        }
                        cursor.moveToNext();
                    }
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("dradatroFitnessApps", e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Conditional SUM fragments shared by the year and month charts. Each row adds its pushupsSum
     * only when its type matches, so one grouped query yields separate record and training totals.
     * The SessionType strings are embedded as SQL literals.
     */
    private static final String PUSHUPS_RECORD_SUM_SQL = "SUM(CASE when type = '" + SessionType.RECORD.toString() + "' then pushupsSum else 0 end)";
    private static final String PUSHUPS_TRAINING_SUM_SQL = "SUM(CASE when type = '" + SessionType.TRAINING.toString() + "' then pushupsSum else 0 end)";

    /**
     * Row 0 holds training sums and row 1 holds record sums, indexed by local month minus one.
     * Column 0 of the projection, the overall sum, is not read.
     */
    public synchronized float[][] getYearChartData(Calendar calendar) {
        float result[][];
        SQLiteDatabase db = getWritableDatabase();
        result = new float[2][12];

        String[] projection = {
                "SUM(pushupsSum)",
                PUSHUPS_RECORD_SUM_SQL,
                PUSHUPS_TRAINING_SUM_SQL,
                "strftime('%m', DATETIME(endTime, 'unixepoch', 'localtime'))"
        };
        int year = calendar.get(Calendar.YEAR);

        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("sessions", projection,
                    "strftime('%Y', DATETIME(endTime, 'unixepoch', 'localtime')) = ? AND userId = ? AND endTime > 0",
                    new String[] { String.valueOf(year), String.valueOf(user.id.get()) }, "strftime('%m', DATETIME(endTime, 'unixepoch', 'localtime'))", null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        int record = cursor.getInt(1);
                        int training = cursor.getInt(2);
                        // strftime('%m') yields text such as "03", which SQLite converts to 3.0
                        // for getDouble. March therefore lands at index 2.
                        double month = cursor.getDouble(3);
                        if (month>0 && month <= result[0].length) {
                            result[0][(int) (month - 1)] = training;
                            result[1][(int) (month - 1)] = record;
                        }
                        cursor.moveToNext();
                    }
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("dradatroFitnessApps", e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns row 0 with training sums and row 1 with record sums, one slot per day of the
     * calendar's month, grouped by local date. The month is zero-padded to match strftime('%m'),
     * so March is compared as "03". getActualMaximum sizes the arrays, giving 28 or 29 slots for
     * February.
     */
    public synchronized float[][] getMonthChartData(Calendar calendar) {
        float result[][];
        SQLiteDatabase db = getWritableDatabase();
        String[] projection = {
                "SUM(pushupsSum)",
                PUSHUPS_RECORD_SUM_SQL,
                PUSHUPS_TRAINING_SUM_SQL,
                "endTime"
        };
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        String month = nowMonth < 10 ? "0" + nowMonth : "" + nowMonth;

        int maxDay = calendar.getActualMaximum(Calendar.DATE);
        result = new float[2][maxDay];

        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("sessions", projection,
                    "strftime('%m', DATETIME(endTime, 'unixepoch', 'localtime')) = ? AND strftime('%Y', DATETIME(endTime, 'unixepoch', 'localtime')) = ? AND userId = ? AND endTime > 0",
                    new String[] { month, String.valueOf(year), String.valueOf(user.id.get()) }, "DATE(DATETIME(endTime, 'unixepoch', 'localtime'))", null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        int record = cursor.getInt(1);
                        int training = cursor.getInt(2);
                        // endTime is a bare column of the group, so it comes from one of that local
                        // day's sessions. The slot is then chosen by the device's local day of
                        // that time.
                        long endTime = cursor.getLong(3);
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date(endTime*1000));
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        if (day>0 && day <= result[0].length) {
                            result[0][day-1] = training;
                            result[1][day-1] = record;
                        }
                        cursor.moveToNext();
                    }
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("dradatroFitnessApps", e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * The local year, month and day are compared with the local parts of endTime. Grouping by date
     * while filtering to one date leaves at most one row.
     */
    public synchronized int getTodayPushups() {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();

        Calendar now = GregorianCalendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);

        int nowMonth = now.get(Calendar.MONTH) + 1;

        int year = now.get(Calendar.YEAR);

        // Zero padding matches strftime's '%d' and '%m' output. For example, the 5th becomes "05"
        // and May becomes "05". Without it, the text comparison would never match.
        String dayOfMonth = day < 10 ? "0" + day : "" + day;

        String month = nowMonth < 10 ? "0" + nowMonth : "" + nowMonth;

        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.query("sessions",
                    new String[]{"SUM(pushupsSum)"},
                    "strftime('%d', DATETIME(endTime, 'unixepoch', 'localtime')) = ? AND strftime('%m', DATETIME(endTime, 'unixepoch', 'localtime')) = ? AND strftime('%Y', DATETIME(endTime, 'unixepoch', 'localtime')) = ? AND userId = ? AND endTime > 0",
                    new String[] { dayOfMonth, month, String.valueOf(year), String.valueOf(user.id.get()) },
                    "DATE(DATETIME(endTime, 'unixepoch', 'localtime'))",
                    null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // With no session today the grouped query returns no rows, and the result
                    // stays 0.
                    result = cursor.getInt(0);
                }
            } else {
                return result;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * Returns the resource_name of the first stage_images row for this stage and type. Returns
     * null without touching the database when stageId is not positive or stageType is null, and
     * null when no row matches.
     */
    public synchronized String getStageImageName(int stageId, WorkoutStage stageType) {
        String result = null;
        if (stageId>0 && stageType!=null) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = db.query(
                        "stage_images",
                        new String[] {
                                "resource_name"
                        },
                        "stage_id_fk= ? AND type = ?",
                        new String[] { String.valueOf(stageId), stageType.toString() },
                        null, null, null);

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        result = cursor.getString(0);
                    }
                } else {
                    return result;
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                db.endTransaction();
                closeCursor(cursor);
            }
        }

        return result;
    }

    /**
     * Schema creation, the default plan and its seeded stages run in one nested transaction. The
     * default plan row is inserted without an active value, so it starts with the column default
     * of 0.
     */
    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            createTables(db, DATABASE_VERSION);

            final long planId = insertDefaultPlan(db);

            TrainingPlanSeeder.getInstance(context).createStages(db, planId);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts a plan with a fixed stage count of 3 and the key from ProAppConfig. Returns the new
     * plan_id, or -1 when the insert fails.
     */
    private synchronized long insertDefaultPlan(SQLiteDatabase db) {
        ContentValues planValues = new ContentValues();
        planValues.put("stages", 3);
        planValues.put("key", ProAppConfig.getInstance().getTrainingPlanKey());
        return db.insert("training_plans", null, planValues);
    }

    /**
     * Every CREATE uses IF NOT EXISTS, so tables that survive a migration's drops are kept
     * unchanged. The *_fk columns carry no FOREIGN KEY clauses. Links between plans, stages, days,
     * sets and sessions hold only through the joins in this class. The VARCHAR(1) type columns
     * store SessionType, WorkoutStage and ExerciseMode strings.
     */
    private synchronized void createTables(SQLiteDatabase db, int version) {
        db.execSQL("CREATE TABLE IF NOT EXISTS training_plans(plan_id INTEGER primary key autoincrement,key varchar(100) NOT NULL,stages INTEGER NOT NULL,active INTEGER NOT NULL DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS training_stages(stage_id INTEGER primary key autoincrement,plan_id_fk INTEGER NOT NULL,stage_nr INTEGER NOT NULL,stage_name varchar(100) NOT NULL,days INTEGER NOT NULL,active INTEGER NOT NULL DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS training_stage_days(day_id INTEGER primary key autoincrement,stage_id_fk INTEGER NOT NULL,stage_day INTEGER NOT NULL,nexttraining INTEGER NOT NULL,active INTEGER NOT NULL DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS training_sets(set_id INTEGER primary key autoincrement,day_id_fk INTEGER NOT NULL,set_nr INTEGER NOT NULL,set_type VARCHAR(1) NOT NULL,set_value INTEGER NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS sessions(session_id INTEGER primary key autoincrement,day_id_fk INTEGER DEFAULT NULL,pushupsSum INTEGER NOT NULL,pushupsRecord INTEGER NOT NULL,pauseInMillis INTEGER NOT NULL,type VARCHAR(1) NOT NULL,aborted INTEGER NOT NULL DEFAULT 0,calories INTEGER NOT NULL,startTime LONG,endTime LONG,serverSessionId INTEGER DEFAULT NULL,userId LONG DEFAULT NULL,sportType INTEGER NOT NULL,isOnline INTEGER NOT NULL DEFAULT 0,isSharedOnFb INTEGER NOT NULL DEFAULT 0,isSharedOnTwitter INTEGER NOT NULL DEFAULT 0, isSharedOnGPlus INTEGER NOT NULL DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS stage_images(image_id INTEGER primary key autoincrement,stage_id_fk INTEGER NOT NULL,type VARCHAR(1) NOT NULL,resource_name VARCHAR(100) NOT NULL);");

        // the duration column is only created for version 3; older versions get it by the upgrade
        if (version != 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS session_sets(session_set_id INTEGER primary key autoincrement,session_id_fk INTEGER NOT NULL,set_nr INTEGER NOT NULL,set_type VARCHAR(1) NOT NULL,set_value INTEGER NOT NULL,starttime LONG,endtime LONG);");
        } else {
            db.execSQL("CREATE TABLE IF NOT EXISTS session_sets(session_set_id INTEGER primary key autoincrement,session_id_fk INTEGER NOT NULL,set_nr INTEGER NOT NULL,set_type VARCHAR(1) NOT NULL,set_value INTEGER NOT NULL,starttime LONG,endtime LONG, duration LONG);");
        }
    }


    /**
     * The migration runs before this method returns, so the new version is only stored after it
     * has succeeded; the background AsyncTask only reports the result. Only oldVersion 1 and 2
     * have a migration path; any other old version migrates nothing.
     */
    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ".");

        boolean migrated = true;
        // A failure ends this nested transaction unsuccessfully, so the caller's transaction rolls
        // back the new version as well and the next open tries the migration again.
        db.beginTransaction();
        try {
            switch (oldVersion) {
                case 1:
                    upgradeFromLegacy(db, newVersion);
                    break;
                case 2:
                    upgradeFrom2To3(db, newVersion);
                    break;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            migrated = false;
        } finally {
            db.endTransaction();
        }
        // A final copy is needed so the local AsyncTask class can capture the outcome.
        final boolean upgradeResult = migrated;

        // A progress dialog exists only when the activity field is set. Otherwise the task runs
        // without showing anything.
        final ProgressDialog progressDialog;
        if (activity != null) {
            progressDialog = new ProgressDialog(activity);
        } else {
            progressDialog = null;
        }

        // The work is already done when this task starts. doInBackground only hands back the
        // stored result, and onPostExecute notifies the listener after the dialog is cancelled.
        class UpgradeDatabaseTask extends AsyncTask<Void, Void, Boolean> {

            @Override
            protected void onPreExecute() {
                if (progressDialog != null) {
                    progressDialog.setTitle(activity.getString(R.string.update_database_title));
                    progressDialog.setMessage(activity.getString(R.string.update_database, 1, 1));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    DialogUtils.showDialog(activity, progressDialog);
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return upgradeResult;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                if (upgradeListener != null) {
                    // A null listener means the outcome is not reported anywhere; the upgrade
                    // itself has already committed or rolled back.
                    if (result == true) {
                        upgradeListener.onUpgradeFinished(true);
                    } else {
                        upgradeListener.onUpgradeFailed();
                    }
                }
            }
        }

        new UpgradeDatabaseTask().execute((Void[]) null);

    }

    /**
     * Read when an upgrade task finishes. While it is null, no listener is notified.
     */
    private UpgradeListener upgradeListener;

    /**
     * Read by onUpgrade. While it is null, no progress dialog is shown.
     */
    private Activity activity;

    /**
     * Only target versions 2 and 3 do anything here. The migration creates session_sets with the
     * duration column already.
     */
    private synchronized void upgradeFromLegacy(SQLiteDatabase db, int newVersion) {
        switch (newVersion) {
            case 2:
                migrateLegacyData(db);
                break;

            case 3:
                migrateLegacyData(db);
                break;
        }
    }

    /**
     * Only a target of version 3 adds the duration column; other targets leave the schema as it
     * is.
     */
    private synchronized void upgradeFrom2To3(SQLiteDatabase db, int newVersion) {
        switch (newVersion) {
            case 3:
                addDurationColumn(db);
                break;
        }
    }

    /**
     * The existing starttime and endtime values are in seconds, so their difference fills duration
     * in seconds. A row with 100 and 145 gets 45, and a row with a NULL time gets a NULL duration.
     */
    private synchronized void addDurationColumn(SQLiteDatabase db) {
        db.execSQL("alter table session_sets add column duration LONG");
        db.execSQL("update session_sets set duration=(endtime-starttime)");
    }

    /**
     * Replaces the version 1 schema with the current one in a single transaction. There is no
     * catch block, so any exception rolls back everything done here and reaches onUpgrade,
     * which then reports onUpgradeFailed.
     */
    private synchronized void migrateLegacyData(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // backup data
            final List<TrainingPlan> oldPlans = loadLegacyPlans(db);
            // All legacy rows are read into memory before any table is dropped. Reordering these
            // steps would lose the old data.
            final List<Session> oldSessions = loadLegacySessions(db);
            final List<TrainingPushUps> oldPushups = loadLegacyPushups(db);

            // drop old tables
            db.execSQL("DROP TABLE IF EXISTS training_plans"); // old and new training plan table have the same name
            db.execSQL("DROP TABLE IF EXISTS training_sessions");
            db.execSQL("DROP TABLE IF EXISTS training_plan_days");
            db.execSQL("DROP TABLE IF EXISTS training_pushups");

            // create new tables and data; session_sets gets the duration column the inserts below use
            createTables(db, DATABASE_VERSION);
            // The default plan is created before the migrated legacy plans. TrainingPlanSeeder
            // stages it only after those plans have been seeded.
            long currentPlanId = insertDefaultPlan(db);
            TrainingPlanSeeder seeder = TrainingPlanSeeder.getInstance(context);

            // Each legacy plan becomes a new plan with a stage count of 1, flagged active. Its
            // stages are created by the seeder under the plan's key. loadLegacyPlans assigns the
            // same fixed key to every legacy plan.
            if (oldPlans != null && oldPlans.size() > 0) {
                for (TrainingPlan plan : oldPlans) {
                    ContentValues planValues = new ContentValues();
                    planValues.put("stages", 1);
                    planValues.put("key", plan.getKey());
                    planValues.put("active", 1);
                    long customPlanId = db.insert("training_plans", null, planValues);
                    seeder.createStagesNamed(db, customPlanId, plan.getKey());
                }
            }

            seeder.createStages(db, currentPlanId);

            // Tracks the TRAINING session with the latest endTime so that the program can continue
            // after it. Starting at Long.MIN_VALUE lets the first training session always win at
            // first. For example, sessions ending at 5000 (day 7) and at 9000 (day 8) leave day id
            // 8.
            int lastTrainingDayId = 0;
            long lastEndTime = Long.MIN_VALUE;
            if (oldSessions != null && oldSessions.size() > 0) {
                for (Session session : oldSessions) {
                    // putId keeps the legacy session ids. The legacy pushup rows processed below
                    // refer to sessions by those ids.
                    insertSessionInDb(session, true, db);
                    long endTime = session.getEndTime();
                    if ((session.getType()==SessionType.TRAINING && endTime>lastEndTime)) {
                        lastTrainingDayId = session.getStageDayId();
                        lastEndTime = endTime;
                    }
                    // A RECORD session receives one SET row holding its whole sum as set 1.
                    // insertSessionSetInDb skips it when the sum or the start time is 0.
                    if (session.getType() == SessionType.RECORD) {
                        insertSessionSetInDb(session.getInternalSessionId(), 1, ExerciseMode.SET, session.getPushupsSum(), session.getStartTime(), session.getEndTime(), db);
                    }
                }
            }


            // When no training session was migrated, the id is 0. loadStageDay then returns a
            // StageDay with day number 0 rather than null, so day 1 is requested below.
            StageDay lastTrainingDay = loadStageDay(lastTrainingDayId, db);

            if (lastTrainingDay!=null) {
                int activePlanId = queryActivePlanId(db);
                int activeStageId = queryActiveStageId(db);
                // Activates the day after the last trained one, taking the day number of the
                // legacy day but the currently active stage. When that day does not exist in the
                // active stage, activateTrainingPlanInDb leaves every flag unchanged.
                activateTrainingPlanInDb(activePlanId, activeStageId, lastTrainingDay.getDayNr()+1, db);
            }

            // Rebuilds session sets from legacy pushup rows in the order they were read.
            // Consecutive rows of the same session become SET, PAUSE, SET... entries. Rows A
            // (100_000 to 130_000 ms) and B (190_000 to 215_000 ms) of session 4 become set 1 SET
            // A, set 2 PAUSE of 60 seconds, and set 3 SET B.
            if (oldPushups!=null && oldPushups.size()>0) {
                TrainingPushUps aPushup = oldPushups.get(0);
                int trainingSessionId = aPushup.getTrainingSessionsId();
                int pushups = aPushup.getPushups();
                long startTime = aPushup.getStartTime();
                long endTime = aPushup.getEndTime();

                int nr = 1;
                insertSessionSetInDb(trainingSessionId, nr, ExerciseMode.SET, pushups, startTime, endTime, db);
                for (int i = 1; i < oldPushups.size(); i++) {
                    TrainingPushUps currentPushup = oldPushups.get(i);

                    // A pause is inserted only between rows of the same session, measured from the
                    // previous row's end to this row's start. A zero-second pause is skipped by
                    // insertSessionSetInDb, but nr still advances, leaving a gap in set numbers.
                    if (trainingSessionId == currentPushup.getTrainingSessionsId()) {
                        int pause = (int) ((currentPushup.getStartTime() - endTime) / 1000);
                        nr++;
                        insertSessionSetInDb(trainingSessionId, nr, ExerciseMode.PAUSE, pause, endTime, currentPushup.getStartTime(), db);
                        nr++;
                        insertSessionSetInDb(trainingSessionId, nr, ExerciseMode.SET, currentPushup.getPushups(), currentPushup.getStartTime(), currentPushup.getEndTime(), db);
                    } else {
                        // A new session id restarts numbering at 1 without a leading pause. Rows
                        // of one session that are not adjacent in the read order therefore restart
                        // their numbering.
                        nr = 1;
                        insertSessionSetInDb(currentPushup.getTrainingSessionsId(), nr, ExerciseMode.SET, currentPushup.getPushups(), currentPushup.getStartTime(), currentPushup.getEndTime(), db);
                    }
                    trainingSessionId = currentPushup.getTrainingSessionsId();
                    pushups=currentPushup.getPushups();
                    startTime=currentPushup.getStartTime();
                    endTime=currentPushup.getEndTime();
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads the legacy table by column position: 0 for the id, 2 for stages and 3 for active. The
     * legacy key is replaced by a fixed key. Errors are logged, and the rows read so far are
     * returned. A missing table therefore gives an empty list, and the migration carries on.
     */
    private synchronized List<TrainingPlan> loadLegacyPlans(SQLiteDatabase db) {
        List<TrainingPlan> plans = new ArrayList<TrainingPlan>();
        Cursor cursor = null;
        try {
            cursor = db.query("training_plans", null, null, null, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        int id = cursor.getInt(0);
                        int stages = cursor.getInt(2);
                        boolean active = cursor.getInt(3) == 1 ? true : false;
                        String key = "pushup_100_old";
                        plans.add(new TrainingPlan(id, key, stages, active));
                        cursor.moveToNext();
                    }
                }
            } else {
                return plans;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            closeCursor(cursor);
        }

        return plans;
    }

    /**
     * Maps legacy columns by position and passes them positionally to the Session constructor.
     * Times become milliseconds, a user id of 0 becomes -1, aborted is set to false, and the pause
     * is 0. As with the plans, a read error yields the sessions collected so far.
     */
    private synchronized List<Session> loadLegacySessions(SQLiteDatabase db) {
        List<Session> sessions = new ArrayList<Session>();
        Cursor cursor = null;
        try {
            cursor = db.query("training_sessions", null, null, null, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        int internalSessionId = cursor.getInt(0);
                        int dayId = cursor.getInt(1);
                        int pushupsSum = cursor.getInt(2);
                        int pushupsRecord = cursor.getInt(3);
                        int calories = cursor.getInt(4);
                        SessionType type = SessionType.fromString(cursor.getString(5));
                        int sportType = cursor.getInt(6);
                        long startTime = cursor.getLong(7)*1000;
                        long endTime = cursor.getLong(8)*1000;
                        int serverSessionId = cursor.getInt(9);
                        long userId = cursor.getLong(10);
                        int isSynced = cursor.getInt(11);
                        boolean isOnline = cursor.getInt(12)==1;
                        boolean isSharedOnFb = cursor.getInt(13)==1;
                        boolean isSharedOnTwitter = cursor.getInt(14)==1;

                        if (userId==0) {
                            userId = -1;
                        }

                        Session session = new Session(internalSessionId,
                                                    dayId,
                                                    pushupsSum,
                                                    pushupsRecord,
                                                    0,
                                                    type,
                                                    false,
                                                    calories,
                                                    startTime,
                                                    endTime,
                                                    serverSessionId,
                                                    userId,
                                                    sportType,
                                                    isOnline,
                                                    isSharedOnFb,
                                                    isSharedOnTwitter,
                                                    isSynced == 1);
                        sessions.add(session);
                        cursor.moveToNext();
                    }
                }
            } else {
                return sessions;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            closeCursor(cursor);
        }

        return sessions;
    }

    /**
     * Returns legacy pushup rows with times converted to milliseconds, in the order the query
     * returned them. migrateLegacyData depends on that order to pair pauses between rows.
     */
    private synchronized List<TrainingPushUps> loadLegacyPushups(SQLiteDatabase db) {
        List<TrainingPushUps> result = new ArrayList<TrainingPushUps>();
        Cursor cursor = null;

        try {
            cursor = db.query("training_pushups", null, null, null, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        int id =                    cursor.getInt(0);
                        int pushups =               cursor.getInt(1);
                        long startTime  =           cursor.getLong(2)*1000;
                        long endTime =              cursor.getLong(3)*1000;
                        int trainingSessionsId =    cursor.getInt(4);

                        TrainingPushUps trainingPushUps = new TrainingPushUps(id, pushups, startTime, endTime, trainingSessionsId);

                        result.add(trainingPushUps);
                        cursor.moveToNext();
                    }
                }
            } else {
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * stage_id_fk comes from the LEFT JOIN with training_stage_days. Sessions without a day link
     * have NULL there, so they drop out of stage statistics.
     */
    public synchronized SessionSummary getStageStatistics(int stageId) {
        String selection = "stage_id_fk = ? AND userId = ? AND aborted = ? AND endTime > 0";
        String[] args = { String.valueOf(stageId), String.valueOf(user.id.get()), String.valueOf("0") };
        return queryStatistics(selection, args);
    }

    /**
     * Filters by the local month and year of endTime, with the month zero-padded so that the text
     * matches strftime('%m').
     */
    public synchronized SessionSummary getMonthStatistics(Calendar calendar) {
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        String month = nowMonth < 10 ? "0" + nowMonth : "" + nowMonth;
        String selection = "strftime('%m', DATETIME(endTime, 'unixepoch', 'localtime')) = ? AND strftime('%Y', DATETIME(endTime, 'unixepoch', 'localtime')) = ? AND userId = ? AND endTime > 0";
        String[] args = { month, String.valueOf(year), String.valueOf(user.id.get()) };
        return queryStatistics(selection, args);
    }

    public synchronized SessionSummary getYearStatistics(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        String selection = "strftime('%Y', DATETIME(endTime, 'unixepoch', 'localtime')) = ? AND userId = ? AND endTime > 0";
        String[] args = { String.valueOf(year), String.valueOf(user.id.get()) };
        return queryStatistics(selection, args);
    }

    public synchronized SessionSummary getTotalStatistics() {
        String selection = "userId = ? AND endTime > 0";
        String[] args = { String.valueOf(user.id.get()) };
        return queryStatistics(selection, args);
    }

    /**
     * Always also requires startTime > 0 and endTime > 0, then adds the caller's condition. The
     * selectionArgs must match that condition's placeholders in order. duration sums (endTime −
     * startTime) in seconds and is returned in milliseconds: sessions of 600 and 900 seconds give
     * 1_500_000. setCount receives the number of distinct UTC dates. No matching rows leave the
     * sums NULL, which read as 0.
     */
    private synchronized SessionSummary queryStatistics(String selection, String[] selectionArgs) {
        SessionSummary result = new SessionSummary();
        SQLiteDatabase db = getWritableDatabase();
        String[] colums = new String[] {
                "SUM(pushupsSum) pushUpsSum",
                "SUM(endTime-startTime) duration",
                "COUNT(DISTINCT DATE(DATETIME(endTime, 'unixepoch'))) daysCount"
        };
        String where = "startTime > 0 AND endTime > 0";
        if (selection != null) {
            where += " AND " + selection;
        }
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("sessions LEFT JOIN training_stage_days ON day_id_fk = day_id",
                    colums, where, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result.pushupCount = cursor.getInt(cursor.getColumnIndexOrThrow("pushUpsSum"));
                result.time = cursor.getLong(cursor.getColumnIndexOrThrow("duration")) * 1000;
                result.setCount = cursor.getInt(cursor.getColumnIndexOrThrow("daysCount"));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }
        return result;
    }

    public synchronized boolean hasSessionsBeforeMonth(Calendar calendar) {
        Calendar beforeMonth = (Calendar) calendar.clone();
        // Tracing a calendar on the 15th of March: one month back gives the 15th of February, then
        // the last day of February (28 or 29), then plus one day gives the 1st of March, and the
        // time is cleared to midnight.
        beforeMonth.add(Calendar.MONTH, -1);
        beforeMonth.set(Calendar.DAY_OF_MONTH, beforeMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        beforeMonth.add(Calendar.DAY_OF_MONTH, 1);
        clearTimeOfDay(beforeMonth);
        // The boundary is in seconds to match endTime, and is the start of the month of the
        // calendar passed in.
        long endTimeInSeconds = beforeMonth.getTimeInMillis() / 1000;
        return querySessionsBeforeDate(endTimeInSeconds);
    }

    /**
     * Tracing the 15th of March: one month forward gives the 15th of April, then the 1st of April
     * at midnight. Minus one second gives 23:59:59 on the last day of March, in the calendar's
     * time zone.
     */
    public synchronized boolean hasSessionsAfterMonth(Calendar calendar) {
        Calendar afterMonth = (Calendar) calendar.clone();
        afterMonth.add(Calendar.MONTH, 1);
        afterMonth.set(Calendar.DAY_OF_MONTH, 1);
        clearTimeOfDay(afterMonth);
        // One second before the start of the next month, since the query compares strictly.
        long endSeconds = afterMonth.getTimeInMillis() / 1000 - 1;
        return querySessionsAfterDate(endSeconds);
    }

    /**
     * For a calendar in year Y: one year back, then the last day of Y−1, then plus one day gives
     * the 1st of January of Y at midnight. Sessions ending strictly before that count.
     */
    public synchronized boolean hasSessionsBeforeYear(Calendar calendar) {
        Calendar beforeYear = (Calendar) calendar.clone();
        beforeYear.add(Calendar.YEAR, -1);
        beforeYear.set(Calendar.DAY_OF_YEAR, beforeYear.getActualMaximum(Calendar.DAY_OF_YEAR));
        beforeYear.add(Calendar.DAY_OF_MONTH, 1);
        clearTimeOfDay(beforeYear);
        long endSeconds = beforeYear.getTimeInMillis() / 1000;
        return querySessionsBeforeDate(endSeconds);
    }

    /**
     * For a calendar in year Y: the 1st of January of Y+1 at midnight, minus one second. Sessions
     * ending strictly after that boundary lie beyond year Y.
     */
    public synchronized boolean hasSessionsAfterYear(Calendar calendar) {
        Calendar afterYear = (Calendar) calendar.clone();
        afterYear.add(Calendar.YEAR, 1);
        afterYear.set(Calendar.DAY_OF_YEAR, 1);
        clearTimeOfDay(afterYear);
        long endSeconds = afterYear.getTimeInMillis() / 1000 - 1;
        return querySessionsAfterDate(endSeconds);
    }

    /**
     * Moves the calendar to midnight in its own time zone. The callers pass clones, so the
     * caller's calendar keeps its time.
     */
    private static void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Counts the user's finished sessions whose endTime, in seconds, is strictly below the
     * boundary. Returns false on any error.
     */
    private boolean querySessionsBeforeDate(long endSeconds) {
        boolean result = false;
        String selectArg = "COUNT(*) c";
        String where = "endTime < ? AND userId = ? AND endTime > 0";
        String selectedDate = String.valueOf(endSeconds);
        String userId = String.valueOf(user.id.get());
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("sessions", new String[] { selectArg }, where, new String[] { selectedDate, userId }, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("c")) > 0) {
                result = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Counts the user's finished sessions whose endTime is strictly above the boundary. Returns
     * false on any error.
     */
    private boolean querySessionsAfterDate(long endSeconds) {
        boolean result = false;
        String selectArg = "COUNT(*) c";
        String where = "endTime > ? AND userId = ? AND endTime > 0";
        String selectedDate = String.valueOf(endSeconds);
        String userId = String.valueOf(user.id.get());
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("sessions", new String[] { selectArg }, where, new String[] { selectedDate, userId }, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("c")) > 0) {
                result = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Collects the ids of the user's finished sessions still marked isOnline = 0. These are the
     * sessions updateSessionOnline has not yet flagged as online.
     */
    public synchronized List<Integer> getOfflineSessionIds() {
        List<Integer> sessionIds = new LinkedList<Integer>();
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            String selection = "isOnline=0 AND userId=" + String.valueOf(user.id.get()) + " AND endTime > 0";

            cursor = db.query("sessions", new String[] {"session_id"}, selection, null, null, null, null);

            if (cursor == null) {
                return sessionIds;
            }

            boolean isMoved = cursor.moveToFirst();

            while (isMoved) {
                sessionIds.add(cursor.getInt(cursor.getColumnIndexOrThrow("session_id")));
                isMoved = cursor.moveToNext();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "exception while getting offline sessions: " + e.getMessage(), e);
        } finally {
            db.endTransaction();
            closeCursor(cursor);
        }

        return sessionIds;
    }

    /**
     * Returns the largest SET value defined in the training plans' training_sets, not in the
     * recorded session_sets. Runs without a transaction and returns 0 when there are none.
     */
    public synchronized int getMaxSetValue() {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query(
                    "training_sets",
                    new String[] {
                            "MAX(set_value) max"
                    },
                    "set_type = ?",
                    new String[] { ExerciseMode.SET.toString() },
                    null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("max"));
        }
        closeCursor(cursor);

        return result;
    }

    /**
     * Drops deleted sessions and sessions of another sport type, then inserts only those whose
     * server id has no local online row. Server sessions that already have a local row are not
     * inserted again. All inserts share one transaction, so an exception rolls back the whole
     * batch.
     */
    public synchronized void syncSessions(List<RunSessionDetails> sessions) {
        if (sessions == null || sessions.isEmpty()) {
            return;
        }

        List<RunSessionDetails> obsoleteSessions = new LinkedList<RunSessionDetails>();
        final int sportType = ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getSportType();
        for (RunSessionDetails session : sessions) {
            if (session.getDeletedAt() != null) {
                obsoleteSessions.add(session);
            } else if (session.getSportTypeId().intValue() != sportType) {
                obsoleteSessions.add(session);
            }
        }
        // removeAll changes the list the caller passed in.
        sessions.removeAll(obsoleteSessions);

        if (sessions.isEmpty()) {
            return;
        }

        Map<Long, RunSessionDetails> sessionsToUpdate = new HashMap<Long, RunSessionDetails>();
        List<RunSessionDetails> sessionsToImport = new LinkedList<RunSessionDetails>();

        List<ServerSessionMapping> onlineSessionMapping = getOnlineSessionMappings(); // serverSessionId, sessionId (local session id)
        for (RunSessionDetails session : sessions) {
            // The server id is narrowed to int to compare with the int column read into
            // ServerSessionMapping.
            long localSessionId = findLocalSessionId(onlineSessionMapping, session.getId().intValue());
            if (localSessionId == -1) {
                sessionsToImport.add(session);
            } else {
                sessionsToUpdate.put(localSessionId, session);
            }
        }

        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            importSessions(db, sessionsToImport);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "exception while syncing: " + e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Linear scan over the mappings. Returns the first local id whose server id matches, or -1
     * when none does.
     */
    private long findLocalSessionId(List<ServerSessionMapping> onlineSessionMapping, int serverSessionId) {
        for (ServerSessionMapping mapping : onlineSessionMapping) {
            if (mapping.serverSessionId == serverSessionId) {
                return mapping.sessionId;
            }
        }
        return -1;
    }

    /**
     * Reads server-to-local id pairs for the user's finished sessions marked online. On an empty
     * cursor, moveToFirst leaves isAfterLast true, so the loop does not run.
     */
    private List<ServerSessionMapping> getOnlineSessionMappings() {
        List<ServerSessionMapping> onlineSessions = new LinkedList<ServerSessionMapping>();
        final SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            final String selection = "isOnline=1 AND userId=" + String.valueOf(user.id.get()) + " AND endTime > 0";

            cursor = db.query("sessions", new String[] {"serverSessionId", "session_id"}, selection, null, null, null, null);

            if (cursor == null) {
                return onlineSessions;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ServerSessionMapping mapping = new ServerSessionMapping();
                mapping.serverSessionId = cursor.getInt(cursor.getColumnIndexOrThrow("serverSessionId"));
                mapping.sessionId = cursor.getLong(cursor.getColumnIndexOrThrow("session_id"));

                onlineSessions.add(mapping);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "exception while getting offline sessions: " + e.getMessage(), e);
        } finally {
            closeCursor(cursor);
        }

        return onlineSessions;
    }

    /**
     * Skips sessions without fitness set data, and sessions for which toContentValues returns
     * null, meaning training sessions without a level day. Null entries in a set list are skipped
     * without using up a set number. A null repetition count is stored as 0. Imported sets get no
     * starttime or endtime.
     */
    private void importSessions(SQLiteDatabase db, List<RunSessionDetails> sessionsToImport) {
        if (sessionsToImport == null || sessionsToImport.isEmpty()) {
            return;
        }

        for (RunSessionDetails session : sessionsToImport) {
            if (session == null || session.getExtData() == null || session.getExtData().getFitness() == null || session.getExtData().getFitness().getSets() == null) {
                continue;
            }

            ContentValues sessionvalues = null;
            sessionvalues = toContentValues(session);
            if (sessionvalues != null) {
                List<FitnessSet> sets = session.getExtData().getFitness().getSets();

                final boolean abort;
                if (session.getExtData().getTrainingPlanKey() != null) {
                    // This runs inside syncSessions' transaction. getStageDayByDayId re-enters the
                    // monitor and nests another transaction. A session is marked aborted when it
                    // has fewer sets than the plan day: 3 sets against a day of 5 gives aborted =
                    // true.
                    StageDay stageDay = getStageDayByDayId(getStageDayId(session.getExtData()));
                    int maxSetCount = stageDay.countSets();
                    abort = sets.size() < maxSetCount;
                    sessionvalues.put("aborted", abort);
                }

                final long sessionId = db.insert("sessions", null, sessionvalues);
                if (!sets.isEmpty()) {
                    int setNr = 1;
                    for (FitnessSet set : sets) {
                        if (set == null) {
                            continue;
                        }
                        ContentValues setValues = new ContentValues();
                        setValues.put("session_id_fk", sessionId);
                        setValues.put("set_value", set.getRepetitions() == null ? 0 : set.getRepetitions());
                        setValues.put("set_nr", setNr);
                        setValues.put("set_type", ExerciseMode.SET.toString());
                        setValues.put("duration", set.getDuration().intValue() / 1000); // stored in seconds
                        db.insert("session_sets", null, setValues);
                        setNr++;
                    }
                }
            }
        }
    }

    /**
     * Builds a sessions row for a server session, or returns null when set data is missing. Times
     * become seconds, isOnline is 1, and pushupsSum adds the non-null repetitions: 10, null and 12
     * give 22. The user id comes from ViewModel's settings rather than the user field. Without a
     * plan key the session is a RECORD with no day link.
     */
    private ContentValues toContentValues(RunSessionDetails session) {
        ContentValues values = null;
        if (session == null || session.getExtData() == null || session.getExtData().getFitness() == null || session.getExtData().getFitness().getSets() == null) {
            return values;
        }
        values = new ContentValues();
        values.put("calories", session.getCalories());
        values.put("endTime", session.getEndTime() / 1000);
        values.put("isOnline", 1);
        final int pause = session.getPause() != null ? session.getPause().intValue() : 0;
        values.put("pauseInMillis", pause);
        values.put("pushupsRecord", session.getExtData().getFitness().getMaxRepetitions());
        int pushUpCount = 0;
        for (FitnessSet set : session.getExtData().getFitness().getSets()) {
            if (set == null) {
                continue;
            }
            Integer reps = set.getRepetitions();
            pushUpCount += reps == null ? 0 : reps;
        }
        values.put("pushupsSum", pushUpCount);
        values.put("serverSessionId", session.getId());
        final FitnessAppConfiguration projectConfig = (FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration();
        values.put("sportType", projectConfig.getSportType());
        values.put("startTime", session.getStartTime()/1000);
        values.put("userId", ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get());

        final ExtendedSportSessionData extData = session.getExtData();
        if (extData.getTrainingPlanKey() != null) {
            if (extData.getTrainingPlanLevelDay() != null) {
                values.put("type", SessionType.TRAINING.toString());
                values.put("day_id_fk", getStageDayId(extData));
            } else {
                values = null;
            }
        } else {
            values.put("type", SessionType.RECORD.toString());
        }

        return values;
    }

    /**
     * Converts plan level and level day into a day_id by adding a fixed offset: level 1 adds 0,
     * level 2 adds 10, level 3 adds 29, and any other level adds 0. For example, level 2 day 4
     * gives 14. The result is used directly as a day_id, so it points at the intended row only if
     * the stored day ids follow these offsets.
     */
    private int getStageDayId(ExtendedSportSessionData extData) {
        int dayIdOffset = 0;

        if (extData.getTrainingPlanLevel() != 1) {
            if (extData.getTrainingPlanLevel() == 2) {
                dayIdOffset = 10;
            } else if (extData.getTrainingPlanLevel() == 3) {
                dayIdOffset = 29;
            }
        }

        return dayIdOffset + extData.getTrainingPlanLevelDay();
    }

    /**
     * Pairs a server session id with the local session_id for one online session, for use by
     * findLocalSessionId.
     */
    private final class ServerSessionMapping {
        private int serverSessionId;
        private long sessionId;
    }
}
