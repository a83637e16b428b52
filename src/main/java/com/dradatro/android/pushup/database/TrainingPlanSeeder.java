/*
 * Seeds the workout database with fixed training programmes. Each public insert method builds an
 * ordered list of StageDay objects with chained addSet and addPause calls, then passes it to
 * insertStage. insertStage writes one training_stages row, then one training_stage_days row per
 * day with that day's training_sets rows, then the stage's stage_images rows. Each parent row's id
 * from SQLiteDatabase.insert becomes the foreign key of its children, so rows must be written
 * parent first. Pull ups, sit ups, squats and push ups each get three inactive stages with level
 * 1, 2 or 3 star images, while the named stage is stored active, as stage 1, with no images. One
 * shared instance keeps the Context it was first built with, for string and drawable lookups.
 */
package com.dradatro.android.pushup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.model.Image;
import com.dradatro.android.pushup.model.StageDay;
import com.dradatro.android.pushup.model.TrainingSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Every insert method takes its SQLiteDatabase and plan id from the caller and opens no
 * transaction itself. The caller therefore decides which database is written and whether the many
 * inserts of one stage are committed together.
 */
public final class TrainingPlanSeeder {

    /**
     * Set by the first getInstance call and never cleared or replaced anywhere in this class.
     */
    private static TrainingPlanSeeder instance;
    /**
     * Used to fill localized stage names through getString and to turn drawable ids into entry
     * names through getResources. The exercise insert methods depend on it; insertNamedStage and
     * createStagesNamed do not touch it.
     */
    private final Context context;

    /**
     * Private, so the only way to obtain a seeder is getInstance, which hands out one shared
     * object.
     */
    private TrainingPlanSeeder(Context context) {
        this.context = context;
    }

    /**
     * Returns the shared seeder and creates it on the first call only. On any later call the
     * context argument is ignored, so stage names and images always resolve against the first
     * caller's Context. If that first Context was null, null is stored, and the exercise insert
     * methods then throw NullPointerException at their first getString call.
     */
    public static TrainingPlanSeeder getInstance(Context context) {
        if (TrainingPlanSeeder.instance == null) {
            TrainingPlanSeeder.instance = new TrainingPlanSeeder(context);
        }
        return TrainingPlanSeeder.instance;
    }


    /**
     * Leaves the choice of stages to the project configuration. The object returned by
     * ApplicationStatus must be a FitnessAppConfiguration or the cast throws ClassCastException.
     * Its constructStages receives the same database and plan id unchanged.
     */
    protected void createStages(SQLiteDatabase database, long planID) {
        FitnessAppConfiguration checkedConfiguration = (FitnessAppConfiguration)ApplicationStatus.getInstance().getProjectConfiguration();
        checkedConfiguration.constructStages(database, planID);
    }

    /**
     * Thin delegate to insertNamedStage. The named programme is stored under the name the caller
     * supplies instead of a localized stage string.
     */
    protected void createStagesNamed(SQLiteDatabase database, long planID, String name) {
        insertNamedStage(database, planID, name);
    }


    /**
     * Pull up stage 1 has 19 days. Days 1 to 18 are four sets separated by three equal pauses: 60
     * on days 1 to 7, 90 on days 8 to 14 and 120 on days 15 to 18. Day 19 is a single set of 10.
     * The second StageDay argument cycles 2, 2, 3 and is 4 on the closing day, a shape most stage
     * lists in this class share.
     */
    public void insertPullUpStage1(SQLiteDatabase database, long planID) {
        List<StageDay> stageDays = new ArrayList<StageDay>();

        // Day 1's set values sum to 1 + 1 + 1 + 1 = 4. By day 18 the sets are 7, 5, 5 and 4,
        // summing to 21, so the load roughly quintuples across the stage.
        stageDays.add(new StageDay(1,2).addSet(1).addPause(60).addSet(1).addPause(60).addSet(1).addPause(60).addSet(1));
        stageDays.add(new StageDay(2,2).addSet(1).addPause(60).addSet(2).addPause(60).addSet(2).addPause(60).addSet(1));
        stageDays.add(new StageDay(3,3).addSet(2).addPause(60).addSet(2).addPause(60).addSet(1).addPause(60).addSet(2));
        stageDays.add(new StageDay(4,2).addSet(2).addPause(60).addSet(2).addPause(60).addSet(2).addPause(60).addSet(2));
        stageDays.add(new StageDay(5,2).addSet(2).addPause(60).addSet(3).addPause(60).addSet(3).addPause(60).addSet(2));
        stageDays.add(new StageDay(6,3).addSet(3).addPause(60).addSet(3).addPause(60).addSet(2).addPause(60).addSet(2));
        stageDays.add(new StageDay(7,2).addSet(3).addPause(60).addSet(3).addPause(60).addSet(3).addPause(60).addSet(2));
        stageDays.add(new StageDay(8,2).addSet(4).addPause(90).addSet(3).addPause(90).addSet(2).addPause(90).addSet(2));
        stageDays.add(new StageDay(9,3).addSet(4).addPause(90).addSet(3).addPause(90).addSet(3).addPause(90).addSet(2));
        stageDays.add(new StageDay(10,2).addSet(4).addPause(90).addSet(4).addPause(90).addSet(3).addPause(90).addSet(2));
        stageDays.add(new StageDay(11,2).addSet(4).addPause(90).addSet(4).addPause(90).addSet(3).addPause(90).addSet(3));
        stageDays.add(new StageDay(12,3).addSet(4).addPause(90).addSet(4).addPause(90).addSet(4).addPause(90).addSet(3));
        stageDays.add(new StageDay(13,2).addSet(5).addPause(90).addSet(4).addPause(90).addSet(4).addPause(90).addSet(3));
        stageDays.add(new StageDay(14,2).addSet(5).addPause(90).addSet(5).addPause(90).addSet(4).addPause(90).addSet(3));
        stageDays.add(new StageDay(15,3).addSet(5).addPause(120).addSet(5).addPause(120).addSet(5).addPause(120).addSet(3));
        stageDays.add(new StageDay(16,2).addSet(6).addPause(120).addSet(5).addPause(120).addSet(4).addPause(120).addSet(4));
        stageDays.add(new StageDay(17,2).addSet(6).addPause(120).addSet(6).addPause(120).addSet(4).addPause(120).addSet(4));
        stageDays.add(new StageDay(18,3).addSet(7).addPause(120).addSet(5).addPause(120).addSet(5).addPause(120).addSet(4));
        // The closing day is built from one addSet call and no addPause, unlike every four-set day
        // above it.
        stageDays.add(new StageDay(19,4).addSet(10));

        // Stored as stage number 1 and inactive, with level 1 star images. Its name is the
        // stage1_name format filled with the pull_up_other string. The stage row's days column
        // becomes 19, the list size.
        this.insertStage(database, planID, 1, this.context.getString(R.string.stage1_name, this.context.getString(R.string.pull_up_other)), stageDays, this.getLevel1Images(), false);
    }

    /**
     * Pull up stage 2 keeps the 19-day shape of stage 1, but every pause on days 1 to 18 is 90.
     * The first set climbs from 6 to 16, and day 19 is a single set of 20. Days 1 and 2 are
     * identical (6, 4, 3, 4), so the stage opens by repeating its first workout.
     */
    public void insertPullUpStage2(SQLiteDatabase database, long planID) {
        List<StageDay> stageDays = new ArrayList<StageDay>();

        stageDays.add(new StageDay(1,2).addSet(6).addPause(90).addSet(4).addPause(90).addSet(3).addPause(90).addSet(4));
        stageDays.add(new StageDay(2,2).addSet(6).addPause(90).addSet(4).addPause(90).addSet(3).addPause(90).addSet(4));
        stageDays.add(new StageDay(3,3).addSet(8).addPause(90).addSet(5).addPause(90).addSet(3).addPause(90).addSet(4));
        stageDays.add(new StageDay(4,2).addSet(8).addPause(90).addSet(5).addPause(90).addSet(4).addPause(90).addSet(4));
        stageDays.add(new StageDay(5,2).addSet(9).addPause(90).addSet(6).addPause(90).addSet(4).addPause(90).addSet(4));
        stageDays.add(new StageDay(6,3).addSet(9).addPause(90).addSet(6).addPause(90).addSet(4).addPause(90).addSet(4));
        stageDays.add(new StageDay(7,2).addSet(10).addPause(90).addSet(6).addPause(90).addSet(4).addPause(90).addSet(6));
        stageDays.add(new StageDay(8,2).addSet(10).addPause(90).addSet(8).addPause(90).addSet(6).addPause(90).addSet(6));
        stageDays.add(new StageDay(9,3).addSet(12).addPause(90).addSet(8).addPause(90).addSet(6).addPause(90).addSet(6));
        stageDays.add(new StageDay(10,2).addSet(12).addPause(90).addSet(8).addPause(90).addSet(6).addPause(90).addSet(6));
        stageDays.add(new StageDay(11,2).addSet(13).addPause(90).addSet(10).addPause(90).addSet(6).addPause(90).addSet(6));
        stageDays.add(new StageDay(12,3).addSet(13).addPause(90).addSet(10).addPause(90).addSet(8).addPause(90).addSet(6));
        stageDays.add(new StageDay(13,2).addSet(14).addPause(90).addSet(10).addPause(90).addSet(8).addPause(90).addSet(7));
        stageDays.add(new StageDay(14,2).addSet(14).addPause(90).addSet(11).addPause(90).addSet(8).addPause(90).addSet(7));
        stageDays.add(new StageDay(15,3).addSet(15).addPause(90).addSet(11).addPause(90).addSet(8).addPause(90).addSet(7));
        stageDays.add(new StageDay(16,2).addSet(15).addPause(90).addSet(11).addPause(90).addSet(10).addPause(90).addSet(8));
        stageDays.add(new StageDay(17,2).addSet(16).addPause(90).addSet(12).addPause(90).addSet(10).addPause(90).addSet(8));
        stageDays.add(new StageDay(18,3).addSet(16).addPause(90).addSet(12).addPause(90).addSet(10).addPause(90).addSet(8));
        // The closing single set of 20 doubles stage 1's closing set of 10.
        stageDays.add(new StageDay(19,4).addSet(20));

        // Stage number 2, inactive, level 2 images. The stage2_name format is filled with the same
        // pull_up_other string as the other pull up stages.
        this.insertStage(database, planID, 2, this.context.getString(R.string.stage2_name, this.context.getString(R.string.pull_up_other)), stageDays, this.getLevel2Images(), false);
    }

    /**
     * Pull up stage 3 uses a fixed rest pattern on days 1 to 18: 120 after the first set, then 90
     * after the second and third. The first set rises by 2 every three days: 18 on days 1 to 3, 20
     * on days 4 to 6, and so on up to 28 on days 16 to 18. The last set is 10 up to day 9 and 14
     * from day 10. Day 19 is one set of 30.
     */
    public void insertPullUpStage3(SQLiteDatabase database, long planID) {
        List<StageDay> stageDays = new ArrayList<StageDay>();

        stageDays.add(new StageDay(1,2).addSet(18).addPause(120).addSet(10).addPause(90).addSet(8).addPause(90).addSet(10));
        stageDays.add(new StageDay(2,2).addSet(18).addPause(120).addSet(10).addPause(90).addSet(8).addPause(90).addSet(10));
        stageDays.add(new StageDay(3,3).addSet(18).addPause(120).addSet(10).addPause(90).addSet(8).addPause(90).addSet(10));
        stageDays.add(new StageDay(4,2).addSet(20).addPause(120).addSet(10).addPause(90).addSet(8).addPause(90).addSet(10));
        stageDays.add(new StageDay(5,2).addSet(20).addPause(120).addSet(11).addPause(90).addSet(9).addPause(90).addSet(10));
        stageDays.add(new StageDay(6,3).addSet(20).addPause(120).addSet(11).addPause(90).addSet(9).addPause(90).addSet(10));
        stageDays.add(new StageDay(7,2).addSet(22).addPause(120).addSet(11).addPause(90).addSet(9).addPause(90).addSet(10));
        stageDays.add(new StageDay(8,2).addSet(22).addPause(120).addSet(11).addPause(90).addSet(9).addPause(90).addSet(10));
        stageDays.add(new StageDay(9,3).addSet(22).addPause(120).addSet(12).addPause(90).addSet(10).addPause(90).addSet(10));
        // From day 10 the final set jumps from 10 to 14 while the first set moves from 22 to 24,
        // the largest single-day increase in this stage.
        stageDays.add(new StageDay(10,2).addSet(24).addPause(120).addSet(12).addPause(90).addSet(10).addPause(90).addSet(14));
        stageDays.add(new StageDay(11,2).addSet(24).addPause(120).addSet(12).addPause(90).addSet(10).addPause(90).addSet(14));
        stageDays.add(new StageDay(12,3).addSet(24).addPause(120).addSet(12).addPause(90).addSet(10).addPause(90).addSet(14));
        stageDays.add(new StageDay(13,2).addSet(26).addPause(120).addSet(13).addPause(90).addSet(11).addPause(90).addSet(14));
        stageDays.add(new StageDay(14,2).addSet(26).addPause(120).addSet(13).addPause(90).addSet(11).addPause(90).addSet(14));
        stageDays.add(new StageDay(15,3).addSet(26).addPause(120).addSet(13).addPause(90).addSet(11).addPause(90).addSet(14));
        stageDays.add(new StageDay(16,2).addSet(28).addPause(120).addSet(13).addPause(90).addSet(11).addPause(90).addSet(14));
        stageDays.add(new StageDay(17,2).addSet(28).addPause(120).addSet(14).addPause(90).addSet(12).addPause(90).addSet(14));
        stageDays.add(new StageDay(18,3).addSet(28).addPause(120).addSet(14).addPause(90).addSet(12).addPause(90).addSet(14));
        stageDays.add(new StageDay(19,4).addSet(30));

        // Stage number 3, inactive, level 3 images, named through stage3_name with pull_up_other.
        this.insertStage(database, planID, 3, this.context.getString(R.string.stage3_name, this.context.getString(R.string.pull_up_other)), stageDays, this.getLevel3Images(), false);
    }

    /**
     * Sit up stage 1 is the shortest list, 9 days. Days 1 to 8 have six sets each. Day 9 is a
     * single set of 20. The second StageDay argument alternates 1 with 2 or 3 (1, 2, 1, 3, 1, 2,
     * 1, 3), where the longer stages here cycle 2, 2, 3.
     */
    public void insertSitUpStage1(SQLiteDatabase database, long planID) {
        List<StageDay> stageDays = new ArrayList<StageDay>();

        // Each six-set day splits into two groups of three: pauses of 30 and 30, a longer 60 in
        // the middle, then 30 and 30. Day 1 sums 2 + 3 + 3 + 2 + 3 + 2 = 15.
        stageDays.add(new StageDay(1,1).addSet(2).addPause(30).addSet(3).addPause(30).addSet(3).addPause(60).addSet(2).addPause(30).addSet(3).addPause(30).addSet(2));
        stageDays.add(new StageDay(2,2).addSet(3).addPause(30).addSet(2).addPause(30).addSet(3).addPause(60).addSet(3).addPause(30).addSet(2).addPause(30).addSet(2));
        stageDays.add(new StageDay(3,1).addSet(4).addPause(30).addSet(4).addPause(30).addSet(3).addPause(60).addSet(3).addPause(30).addSet(2).addPause(30).addSet(2));
        stageDays.add(new StageDay(4,3).addSet(6).addPause(30).addSet(5).addPause(30).addSet(4).addPause(60).addSet(3).addPause(30).addSet(2).addPause(30).addSet(2));
        stageDays.add(new StageDay(5,1).addSet(10).addPause(30).addSet(8).addPause(30).addSet(6).addPause(60).addSet(4).addPause(30).addSet(4).addPause(30).addSet(4));
        stageDays.add(new StageDay(6,2).addSet(12).addPause(30).addSet(10).addPause(30).addSet(6).addPause(60).addSet(6).addPause(30).addSet(4).addPause(30).addSet(4));
        stageDays.add(new StageDay(7,1).addSet(14).addPause(30).addSet(10).addPause(30).addSet(8).addPause(60).addSet(6).addPause(30).addSet(6).addPause(30).addSet(4));
        // Day 8 sums 16 + 12 + 8 + 8 + 6 + 6 = 56, more than double the closing single set of 20.
        stageDays.add(new StageDay(8,3).addSet(16).addPause(30).addSet(12).addPause(30).addSet(8).addPause(60).addSet(8).addPause(30).addSet(6).addPause(30).addSet(6));
        stageDays.add(new StageDay(9,4).addSet(20));

        // Stage number 1, inactive, level 1 images, named through stage1_name with sit_up_other.
        // The days column becomes 9.
        this.insertStage(database, planID, 1, this.context.getString(R.string.stage1_name, this.context.getString(R.string.sit_up_other)), stageDays, this.getLevel1Images(), false);
    }

    /**
     * Sit up stage 2 has 18 days. Days 1 to 17 have six sets with five equal pauses. The pauses
     * are 30 on days 1 to 10, 45 on days 11 to 16, and 60 on day 17. The first set climbs from 18
     * to 48, and day 18 is a single set of 60.
     */
    public void insertSitUpStage2(SQLiteDatabase database, long planID) {
        List<StageDay> stageDays = new ArrayList<StageDay>();

        stageDays.add(new StageDay(1,2).addSet(18).addPause(30).addSet(16).addPause(30).addSet(12).addPause(30).addSet(10).addPause(30).addSet(8).addPause(30).addSet(8));
        stageDays.add(new StageDay(2,2).addSet(20).addPause(30).addSet(16).addPause(30).addSet(14).addPause(30).addSet(12).addPause(30).addSet(10).addPause(30).addSet(8));
        stageDays.add(new StageDay(3,3).addSet(24).addPause(30).addSet(16).addPause(30).addSet(14).addPause(30).addSet(12).addPause(30).addSet(12).addPause(30).addSet(10));
        stageDays.add(new StageDay(4,2).addSet(28).addPause(30).addSet(18).addPause(30).addSet(16).addPause(30).addSet(12).addPause(30).addSet(12).addPause(30).addSet(10));
        stageDays.add(new StageDay(5,2).addSet(28).addPause(30).addSet(18).addPause(30).addSet(16).addPause(30).addSet(14).addPause(30).addSet(12).addPause(30).addSet(10));
        stageDays.add(new StageDay(6,3).addSet(32).addPause(30).addSet(18).addPause(30).addSet(16).addPause(30).addSet(14).addPause(30).addSet(14).addPause(30).addSet(12));
        stageDays.add(new StageDay(7,2).addSet(36).addPause(30).addSet(20).addPause(30).addSet(18).addPause(30).addSet(14).addPause(30).addSet(14).addPause(30).addSet(12));
        stageDays.add(new StageDay(8,2).addSet(36).addPause(30).addSet(20).addPause(30).addSet(18).addPause(30).addSet(16).addPause(30).addSet(14).addPause(30).addSet(12));
        stageDays.add(new StageDay(9,3).addSet(38).addPause(30).addSet(20).addPause(30).addSet(18).addPause(30).addSet(16).addPause(30).addSet(16).addPause(30).addSet(14));
        stageDays.add(new StageDay(10,2).addSet(42).addPause(30).addSet(20).addPause(30).addSet(18).addPause(30).addSet(16).addPause(30).addSet(16).addPause(30).addSet(14));
        // The pause rises from 30 to 45 here while the first set stays at 42, so day 11 makes the
        // same opening effort as day 10 with more rest.
        stageDays.add(new StageDay(11,2).addSet(42).addPause(45).addSet(22).addPause(45).addSet(20).addPause(45).addSet(16).addPause(45).addSet(16).addPause(45).addSet(14));
        stageDays.add(new StageDay(12,3).addSet(44).addPause(45).addSet(22).addPause(45).addSet(20).addPause(45).addSet(18).addPause(45).addSet(16).addPause(45).addSet(14));
        stageDays.add(new StageDay(13,2).addSet(44).addPause(45).addSet(22).addPause(45).addSet(20).addPause(45).addSet(18).addPause(45).addSet(18).addPause(45).addSet(14));
        stageDays.add(new StageDay(14,2).addSet(46).addPause(45).addSet(22).addPause(45).addSet(20).addPause(45).addSet(18).addPause(45).addSet(18).addPause(45).addSet(16));
        stageDays.add(new StageDay(15,3).addSet(46).addPause(45).addSet(24).addPause(45).addSet(22).addPause(45).addSet(18).addPause(45).addSet(18).addPause(45).addSet(16));
        stageDays.add(new StageDay(16,2).addSet(48).addPause(45).addSet(24).addPause(45).addSet(22).addPause(45).addSet(20).addPause(45).addSet(18).addPause(45).addSet(16));
        // Day 17 breaks the 2, 2, 3 cycle of the second argument by taking 3 right after day 16's
        // 2. It also raises every pause to 60 and leads straight into the closing day 18.
        stageDays.add(new StageDay(17,3).addSet(48).addPause(60).addSet(24).addPause(60).addSet(22).addPause(60).addSet(20).addPause(60).addSet(20).addPause(60).addSet(16));
        stageDays.add(new StageDay(18,4).addSet(60));

        // Stage number 2, inactive, level 2 images, named through stage2_name with sit_up_other.
        // The days column becomes 18.
        this.insertStage(database, planID, 2, this.context.getString(R.string.stage2_name, this.context.getString(R.string.sit_up_other)), stageDays, this.getLevel2Images(), false);
    }

    /**
     * Sit up stage 3 has 18 days. Days 1 to 17 have six sets with every pause at 60. The first set
     * rises by exactly 2 each day, from 60 on day 1 to 92 on day 17 (60 + 2 × 16). Day 18 is a
     * single set of 100. Like stage 2, day 17 takes 3 as its second argument after day 16's 2.
     */
    public void insertSitUpStage3(SQLiteDatabase database, long planID) {
        List<StageDay> stageDays = new ArrayList<StageDay>();

        stageDays.add(new StageDay(1,2).addSet(60).addPause(60).addSet(30).addPause(60).addSet(22).addPause(60).addSet(20).addPause(60).addSet(20).addPause(60).addSet(18));
        stageDays.add(new StageDay(2,2).addSet(62).addPause(60).addSet(30).addPause(60).addSet(24).addPause(60).addSet(22).addPause(60).addSet(20).addPause(60).addSet(18));
        stageDays.add(new StageDay(3,3).addSet(64).addPause(60).addSet(30).addPause(60).addSet(24).addPause(60).addSet(22).addPause(60).addSet(20).addPause(60).addSet(18));
        stageDays.add(new StageDay(4,2).addSet(66).addPause(60).addSet(32).addPause(60).addSet(24).addPause(60).addSet(22).addPause(60).addSet(20).addPause(60).addSet(18));
        stageDays.add(new StageDay(5,2).addSet(68).addPause(60).addSet(32).addPause(60).addSet(26).addPause(60).addSet(22).addPause(60).addSet(22).addPause(60).addSet(18));
        stageDays.add(new StageDay(6,3).addSet(70).addPause(60).addSet(32).addPause(60).addSet(26).addPause(60).addSet(24).addPause(60).addSet(22).addPause(60).addSet(20));
        stageDays.add(new StageDay(7,2).addSet(72).addPause(60).addSet(34).addPause(60).addSet(26).addPause(60).addSet(24).addPause(60).addSet(22).addPause(60).addSet(20));
        stageDays.add(new StageDay(8,2).addSet(74).addPause(60).addSet(34).addPause(60).addSet(28).addPause(60).addSet(24).addPause(60).addSet(22).addPause(60).addSet(20));
        stageDays.add(new StageDay(9,3).addSet(76).addPause(60).addSet(34).addPause(60).addSet(28).addPause(60).addSet(24).addPause(60).addSet(24).addPause(60).addSet(20));
        stageDays.add(new StageDay(10,2).addSet(78).addPause(60).addSet(36).addPause(60).addSet(28).addPause(60).addSet(26).addPause(60).addSet(24).addPause(60).addSet(20));
        stageDays.add(new StageDay(11,2).addSet(80).addPause(60).addSet(36).addPause(60).addSet(30).addPause(60).addSet(26).addPause(60).addSet(24).addPause(60).addSet(22));
        stageDays.add(new StageDay(12,3).addSet(82).addPause(60).addSet(36).addPause(60).addSet(30).addPause(60).addSet(26).addPause(60).addSet(24).addPause(60).addSet(22));
        stageDays.add(new StageDay(13,2).addSet(84).addPause(60).addSet(38).addPause(60).addSet(30).addPause(60).addSet(26).addPause(60).addSet(26).addPause(60).addSet(22));
        stageDays.add(new StageDay(14,2).addSet(86).addPause(60).addSet(38).addPause(60).addSet(32).addPause(60).addSet(28).addPause(60).addSet(26).addPause(60).addSet(22));
        stageDays.add(new StageDay(15,3).addSet(88).addPause(60).addSet(38).addPause(60).addSet(32).addPause(60).addSet(28).addPause(60).addSet(26).addPause(60).addSet(22));
        stageDays.add(new StageDay(16,2).addSet(90).addPause(60).addSet(40).addPause(60).addSet(32).addPause(60).addSet(28).addPause(60).addSet(26).addPause(60).addSet(24));
        stageDays.add(new StageDay(17,3).addSet(92).addPause(60).addSet(40).addPause(60).addSet(34).addPause(60).addSet(28).addPause(60).addSet(28).addPause(60).addSet(24));
        // The closing set of 100 is 8 above day 17's first set of 92, a smaller jump than the 12
        // from 48 to 60 that closes sit up stage 2.
        stageDays.add(new StageDay(18,4).addSet(100));

        // Stage number 3, inactive, level 3 images, named through stage3_name with sit_up_other.
        this.insertStage(database, planID, 3, this.context.getString(R.string.stage3_name, this.context.getString(R.string.sit_up_other)), stageDays, this.getLevel3Images(), false);
    }

    /**
     * Squats stage 1 has 9 days and the same alternating second-argument pattern as sit up stage
     * 1. Days 1 to 8 are four sets with equal pauses: 90 on days 1 to 5 and 120 on days 6 to 8.
     * Day 9 is one set of 20.
     */
    public void insertSquatsStage1(SQLiteDatabase database, long planID) {
        List<StageDay> stageDays = new ArrayList<StageDay>();

        stageDays.add(new StageDay(1,1).addSet(4).addPause(90).addSet(3).addPause(90).addSet(3).addPause(90).addSet(2));
        stageDays.add(new StageDay(2,2).addSet(5).addPause(90).addSet(4).addPause(90).addSet(3).addPause(90).addSet(3));
        stageDays.add(new StageDay(3,1).addSet(6).addPause(90).addSet(5).addPause(90).addSet(5).addPause(90).addSet(3));
        stageDays.add(new StageDay(4,3).addSet(7).addPause(90).addSet(6).addPause(90).addSet(5).addPause(90).addSet(4));
        stageDays.add(new StageDay(5,1).addSet(10).addPause(90).addSet(8).addPause(90).addSet(6).addPause(90).addSet(5));
        // From day 6 every pause grows to 120 while the first set rises from 10 to 13.
        stageDays.add(new StageDay(6,2).addSet(13).addPause(120).addSet(9).addPause(120).addSet(6).addPause(120).addSet(5));
        stageDays.add(new StageDay(7,1).addSet(15).addPause(120).addSet(10).addPause(120).addSet(8).addPause(120).addSet(5));
        stageDays.add(new StageDay(8,3).addSet(17).addPause(120).addSet(10).addPause(120).addSet(8).addPause(120).addSet(6));
        stageDays.add(new StageDay(9,4).addSet(20));

        // Stage number 1, inactive, level 1 images, named through stage1_name with squats_other.
        this.insertStage(database, planID, 1, this.context.getString(R.string.stage1_name, this.context.getString(R.string.squats_other)), stageDays, this.getLevel1Images(), false);
    }

    /**
     * Squats stage 2 has 19 days. The first set rises by 4 each day, from 20 on day 1 to 88 on day
     * 18 (20 + 4 × 17). The third set cycles 14, 15, 16, while the last set mostly grows. Pauses
     * are 90 on days 1 to 5, 120 on days 6 to 13 and 180 on days 14 to 18. Day 19 is one set of
     * 100.
     */
    public void insertSquatsStage2(SQLiteDatabase database, long planID) {
        List<StageDay> stageDays = new ArrayList<StageDay>();

        stageDays.add(new StageDay(1,2).addSet(20).addPause(90).addSet(16).addPause(90).addSet(14).addPause(90).addSet(15));
        stageDays.add(new StageDay(2,2).addSet(24).addPause(90).addSet(16).addPause(90).addSet(15).addPause(90).addSet(16));
        stageDays.add(new StageDay(3,3).addSet(28).addPause(90).addSet(16).addPause(90).addSet(16).addPause(90).addSet(18));
        // From here on the last set grows while the third set falls back to 14. Day 4 sums 32 + 18
        // + 14 + 22 = 86.
        stageDays.add(new StageDay(4,2).addSet(32).addPause(90).addSet(18).addPause(90).addSet(14).addPause(90).addSet(22));
        stageDays.add(new StageDay(5,2).addSet(36).addPause(90).addSet(18).addPause(90).addSet(15).addPause(90).addSet(24));
        stageDays.add(new StageDay(6,3).addSet(40).addPause(120).addSet(18).addPause(120).addSet(16).addPause(120).addSet(26));
        stageDays.add(new StageDay(7,2).addSet(44).addPause(120).addSet(20).addPause(120).addSet(14).addPause(120).addSet(30));
        stageDays.add(new StageDay(8,2).addSet(48).addPause(120).addSet(20).addPause(120).addSet(15).addPause(120).addSet(32));
        stageDays.add(new StageDay(9,3).addSet(52).addPause(120).addSet(20).addPause(120).addSet(16).addPause(120).addSet(34));
        stageDays.add(new StageDay(10,2).addSet(56).addPause(120).addSet(22).addPause(120).addSet(14).addPause(120).addSet(38));
        stageDays.add(new StageDay(11,2).addSet(60).addPause(120).addSet(22).addPause(120).addSet(15).addPause(120).addSet(40));
        stageDays.add(new StageDay(12,3).addSet(64).addPause(120).addSet(22).addPause(120).addSet(16).addPause(120).addSet(42));
        stageDays.add(new StageDay(13,2).addSet(68).addPause(120).addSet(24).addPause(120).addSet(14).addPause(120).addSet(46));
        // Pauses jump from 120 to 180 at day 14 and stay there through day 18.
        stageDays.add(new StageDay(14,2).addSet(72).addPause(180).addSet(24).addPause(180).addSet(15).addPause(180).addSet(48));
        stageDays.add(new StageDay(15,3).addSet(76).addPause(180).addSet(24).addPause(180).addSet(16).addPause(180).addSet(50));
        stageDays.add(new StageDay(16,2).addSet(80).addPause(180).addSet(26).addPause(180).addSet(14).addPause(180).addSet(54));
        stageDays.add(new StageDay(17,2).addSet(84).addPause(180).addSet(26).addPause(180).addSet(15).addPause(180).addSet(56));
        stageDays.add(new StageDay(18,3).addSet(88).addPause(180).addSet(26).addPause(180).addSet(16).addPause(180).addSet(58));
        stageDays.add(new StageDay(19,4).addSet(100));

        // Stage number 2, inactive, level 2 images, named through stage2_name with squats_other.
        this.insertStage(database, planID, 2, this.context.getString(R.string.stage2_name, this.context.getString(R.string.squats_other)), stageDays, this.getLevel2Images(), false);
    }

    /**
     * Squats stage 3 has 19 days, and every pause on days 1 to 18 is 120. The first set rises by 5
     * per day from 80 to 120 on day 9, by 3 per day to 141 on day 16, then by 1 to 143 on day 18.
     * Day 19 is one set of 150.
     */
    public void insertSquatsStage3(SQLiteDatabase database, long planID) {
        List<StageDay> stageDays = new ArrayList<StageDay>();

        stageDays.add(new StageDay(1,2).addSet(80).addPause(120).addSet(30).addPause(120).addSet(20).addPause(120).addSet(48));
        stageDays.add(new StageDay(2,2).addSet(85).addPause(120).addSet(30).addPause(120).addSet(20).addPause(120).addSet(52));
        stageDays.add(new StageDay(3,3).addSet(90).addPause(120).addSet(32).addPause(120).addSet(20).addPause(120).addSet(56));
        stageDays.add(new StageDay(4,2).addSet(95).addPause(120).addSet(32).addPause(120).addSet(22).addPause(120).addSet(60));
        stageDays.add(new StageDay(5,2).addSet(100).addPause(120).addSet(34).addPause(120).addSet(22).addPause(120).addSet(62));
        stageDays.add(new StageDay(6,3).addSet(105).addPause(120).addSet(34).addPause(120).addSet(22).addPause(120).addSet(64));
        stageDays.add(new StageDay(7,2).addSet(110).addPause(120).addSet(36).addPause(120).addSet(24).addPause(120).addSet(66));
        stageDays.add(new StageDay(8,2).addSet(115).addPause(120).addSet(36).addPause(120).addSet(24).addPause(120).addSet(66));
        stageDays.add(new StageDay(9,3).addSet(120).addPause(120).addSet(37).addPause(120).addSet(24).addPause(120).addSet(66));
        // Day 10 is where the first set's daily step drops from 5 to 3, 120 to 123.
        stageDays.add(new StageDay(10,2).addSet(123).addPause(120).addSet(38).addPause(120).addSet(26).addPause(120).addSet(67));
        stageDays.add(new StageDay(11,2).addSet(126).addPause(120).addSet(39).addPause(120).addSet(26).addPause(120).addSet(67));
        stageDays.add(new StageDay(12,3).addSet(129).addPause(120).addSet(40).addPause(120).addSet(26).addPause(120).addSet(67));
        stageDays.add(new StageDay(13,2).addSet(132).addPause(120).addSet(41).addPause(120).addSet(28).addPause(120).addSet(68));
        stageDays.add(new StageDay(14,2).addSet(135).addPause(120).addSet(42).addPause(120).addSet(28).addPause(120).addSet(68));
        stageDays.add(new StageDay(15,3).addSet(138).addPause(120).addSet(43).addPause(120).addSet(28).addPause(120).addSet(68));
        stageDays.add(new StageDay(16,2).addSet(141).addPause(120).addSet(44).addPause(120).addSet(30).addPause(120).addSet(69));
        // The step drops again to 1 here, 141 to 142, so the last days barely change the opening
        // set.
        stageDays.add(new StageDay(17,2).addSet(142).addPause(120).addSet(45).addPause(120).addSet(30).addPause(120).addSet(69));
        stageDays.add(new StageDay(18,3).addSet(143).addPause(120).addSet(46).addPause(120).addSet(30).addPause(120).addSet(69));
        stageDays.add(new StageDay(19,4).addSet(150));

        // Stage number 3, inactive, level 3 images, named through stage3_name with squats_other.
        this.insertStage(database, planID, 3, this.context.getString(R.string.stage3_name, this.context.getString(R.string.squats_other)), stageDays, this.getLevel3Images(), false);
    }


    /**
     * Push up stage 1 has 10 days. Days 1 to 9 are five sets with four equal pauses: 60 on days 1
     * to 3, 90 on days 4 to 6, and 120 on days 7 to 9. The second StageDay argument runs 1, 1, 1,
     * 2, 2, 1, 1, 2, 2 and then 4 on day 10, which is a single set of 20.
     */
    public void insertPushUpStage1(SQLiteDatabase database, long planID) {
        List<StageDay> stageDays = new ArrayList<StageDay>();

        // Day 1 sums 2 + 3 + 4 + 3 + 2 = 14, peaking in the middle set rather than the first.
        stageDays.add(new StageDay(1,1).addSet(2).addPause(60).addSet(3).addPause(60).addSet(4).addPause(60).addSet(3).addPause(60).addSet(2));
        stageDays.add(new StageDay(2,1).addSet(3).addPause(60).addSet(4).addPause(60).addSet(4).addPause(60).addSet(3).addPause(60).addSet(2));
        stageDays.add(new StageDay(3,1).addSet(4).addPause(60).addSet(4).addPause(60).addSet(3).addPause(60).addSet(5).addPause(60).addSet(4));
        stageDays.add(new StageDay(4,2).addSet(5).addPause(90).addSet(6).addPause(90).addSet(6).addPause(90).addSet(4).addPause(90).addSet(4));
        stageDays.add(new StageDay(5,2).addSet(7).addPause(90).addSet(6).addPause(90).addSet(6).addPause(90).addSet(5).addPause(90).addSet(3));
        stageDays.add(new StageDay(6,1).addSet(8).addPause(90).addSet(8).addPause(90).addSet(6).addPause(90).addSet(7).addPause(90).addSet(6));
        stageDays.add(new StageDay(7,1).addSet(10).addPause(120).addSet(6).addPause(120).addSet(10).addPause(120).addSet(8).addPause(120).addSet(6));
        stageDays.add(new StageDay(8,2).addSet(12).addPause(120).addSet(8).addPause(120).addSet(8).addPause(120).addSet(10).addPause(120).addSet(8));
        stageDays.add(new StageDay(9,2).addSet(14).addPause(120).addSet(10).addPause(120).addSet(14).addPause(120).addSet(8).addPause(120).addSet(8));
        stageDays.add(new StageDay(10,4).addSet(20));

        // Stage number 1, inactive, level 1 images, named through stage1_name with push_up_other.
        // The days column becomes 10.
        this.insertStage(database, planID, 1, this.context.getString(R.string.stage1_name, this.context.getString(R.string.push_up_other)), stageDays, this.getLevel1Images(), false);
    }


    /**
     * Push up stage 2 has 19 days. Days 1 to 18 are five sets with equal pauses: 90 on days 1 to
     * 5, 120 on days 6 to 13 and 180 on days 14 to 18. The first set climbs from 16 to 40 while
     * the later sets move up and down. Day 19 is one set of 50.
     */
    public void insertPushUpStage2(SQLiteDatabase database, long planID) {
        List<StageDay> stageDays = new ArrayList<StageDay>();

        stageDays.add(new StageDay(1,2).addSet(16).addPause(90).addSet(12).addPause(90).addSet(14).addPause(90).addSet(10).addPause(90).addSet(10));
        stageDays.add(new StageDay(2,2).addSet(16).addPause(90).addSet(16).addPause(90).addSet(12).addPause(90).addSet(11).addPause(90).addSet(10));
        stageDays.add(new StageDay(3,3).addSet(18).addPause(90).addSet(16).addPause(90).addSet(12).addPause(90).addSet(12).addPause(90).addSet(10));
        stageDays.add(new StageDay(4,2).addSet(20).addPause(90).addSet(16).addPause(90).addSet(14).addPause(90).addSet(12).addPause(90).addSet(12));
        stageDays.add(new StageDay(5,2).addSet(22).addPause(90).addSet(12).addPause(90).addSet(18).addPause(90).addSet(12).addPause(90).addSet(12));
        // The pause rises to 120 from day 6, and the last set drops to 8 while the first set rises
        // to 24.
        stageDays.add(new StageDay(6,3).addSet(24).addPause(120).addSet(20).addPause(120).addSet(16).addPause(120).addSet(12).addPause(120).addSet(8));
        stageDays.add(new StageDay(7,2).addSet(26).addPause(120).addSet(20).addPause(120).addSet(14).addPause(120).addSet(12).addPause(120).addSet(10));
        stageDays.add(new StageDay(8,2).addSet(28).addPause(120).addSet(22).addPause(120).addSet(14).addPause(120).addSet(12).addPause(120).addSet(10));
        stageDays.add(new StageDay(9,3).addSet(28).addPause(120).addSet(22).addPause(120).addSet(14).addPause(120).addSet(12).addPause(120).addSet(12));
        stageDays.add(new StageDay(10,2).addSet(30).addPause(120).addSet(20).addPause(120).addSet(20).addPause(120).addSet(10).addPause(120).addSet(10));
        stageDays.add(new StageDay(11,2).addSet(32).addPause(120).addSet(20).addPause(120).addSet(18).addPause(120).addSet(10).addPause(120).addSet(12));
        stageDays.add(new StageDay(12,3).addSet(32).addPause(120).addSet(22).addPause(120).addSet(18).addPause(120).addSet(14).addPause(120).addSet(10));
        stageDays.add(new StageDay(13,2).addSet(34).addPause(120).addSet(18).addPause(120).addSet(20).addPause(120).addSet(16).addPause(120).addSet(12));
        stageDays.add(new StageDay(14,2).addSet(34).addPause(180).addSet(20).addPause(180).addSet(18).addPause(180).addSet(16).addPause(180).addSet(12));
        stageDays.add(new StageDay(15,3).addSet(36).addPause(180).addSet(22).addPause(180).addSet(16).addPause(180).addSet(16).addPause(180).addSet(14));
        stageDays.add(new StageDay(16,2).addSet(38).addPause(180).addSet(24).addPause(180).addSet(18).addPause(180).addSet(14).addPause(180).addSet(12));
        stageDays.add(new StageDay(17,2).addSet(38).addPause(180).addSet(22).addPause(180).addSet(16).addPause(180).addSet(20).addPause(180).addSet(12));
        stageDays.add(new StageDay(18,3).addSet(40).addPause(180).addSet(18).addPause(180).addSet(24).addPause(180).addSet(16).addPause(180).addSet(16));
        // The closing single set of 50 sits 10 above day 18's first set of 40.
        stageDays.add(new StageDay(19,4).addSet(50));

        // Stage number 2, inactive, level 2 images, named through stage2_name with push_up_other.
        this.insertStage(database, planID, 2, this.context.getString(R.string.stage2_name, this.context.getString(R.string.push_up_other)), stageDays, this.getLevel2Images(), false);
    }


    /**
     * Push up stage 3 is the longest exercise stage at 25 days. Days 1 to 24 are five sets, and
     * unlike the other lists the four pauses inside one day can differ. The first set climbs from
     * 34 to 78, and day 25 is one set of 100. The second argument follows the 2, 2, 3 cycle
     * through day 24.
     */
    public void insertPushUpStage3(SQLiteDatabase database, long planID) {
        List<StageDay> stageDays = new ArrayList<StageDay>();

        stageDays.add(new StageDay(1,2).addSet(34).addPause(90).addSet(24).addPause(90).addSet(22).addPause(120).addSet(20).addPause(120).addSet(18));
        stageDays.add(new StageDay(2,2).addSet(36).addPause(120).addSet(26).addPause(90).addSet(22).addPause(90).addSet(22).addPause(90).addSet(14));
        // Day 3 shows the mixed rest: pauses of 180, 180, 90 and 60, so rest shortens as the sets
        // shrink from 38 to 14.
        stageDays.add(new StageDay(3,3).addSet(38).addPause(180).addSet(26).addPause(180).addSet(22).addPause(90).addSet(22).addPause(60).addSet(14));
        stageDays.add(new StageDay(4,2).addSet(40).addPause(180).addSet(26).addPause(120).addSet(24).addPause(180).addSet(18).addPause(90).addSet(16));
        stageDays.add(new StageDay(5,2).addSet(40).addPause(120).addSet(28).addPause(180).addSet(24).addPause(240).addSet(18).addPause(120).addSet(16));
        stageDays.add(new StageDay(6,3).addSet(42).addPause(120).addSet(24).addPause(180).addSet(22).addPause(240).addSet(22).addPause(180).addSet(18));
        stageDays.add(new StageDay(7,2).addSet(46).addPause(240).addSet(26).addPause(240).addSet(24).addPause(240).addSet(20).addPause(120).addSet(16));
        stageDays.add(new StageDay(8,2).addSet(46).addPause(240).addSet(26).addPause(240).addSet(24).addPause(240).addSet(20).addPause(180).addSet(18));
        stageDays.add(new StageDay(9,3).addSet(48).addPause(240).addSet(26).addPause(240).addSet(26).addPause(240).addSet(20).addPause(120).addSet(16));
        stageDays.add(new StageDay(10,2).addSet(50).addPause(240).addSet(28).addPause(240).addSet(24).addPause(240).addSet(20).addPause(120).addSet(18));
        stageDays.add(new StageDay(11,2).addSet(50).addPause(240).addSet(26).addPause(240).addSet(26).addPause(240).addSet(22).addPause(180).addSet(18));
        stageDays.add(new StageDay(12,3).addSet(52).addPause(240).addSet(26).addPause(240).addSet(26).addPause(240).addSet(22).addPause(180).addSet(18));
        stageDays.add(new StageDay(13,2).addSet(54).addPause(180).addSet(28).addPause(240).addSet(24).addPause(240).addSet(22).addPause(240).addSet(18));
        stageDays.add(new StageDay(14,2).addSet(56).addPause(240).addSet(28).addPause(240).addSet(24).addPause(240).addSet(22).addPause(240).addSet(18));
        stageDays.add(new StageDay(15,3).addSet(58).addPause(240).addSet(28).addPause(240).addSet(24).addPause(240).addSet(22).addPause(180).addSet(18));
        stageDays.add(new StageDay(16,2).addSet(60).addPause(240).addSet(26).addPause(240).addSet(24).addPause(240).addSet(24).addPause(180).addSet(20));
        stageDays.add(new StageDay(17,2).addSet(62).addPause(240).addSet(30).addPause(240).addSet(24).addPause(240).addSet(22).addPause(240).addSet(18));
        stageDays.add(new StageDay(18,3).addSet(64).addPause(240).addSet(30).addPause(240).addSet(24).addPause(240).addSet(20).addPause(240).addSet(20));
        stageDays.add(new StageDay(19,2).addSet(66).addPause(240).addSet(30).addPause(240).addSet(24).addPause(240).addSet(22).addPause(240).addSet(20));
        stageDays.add(new StageDay(20,2).addSet(68).addPause(240).addSet(30).addPause(240).addSet(24).addPause(240).addSet(22).addPause(240).addSet(20));
        stageDays.add(new StageDay(21,3).addSet(70).addPause(240).addSet(32).addPause(240).addSet(24).addPause(240).addSet(22).addPause(180).addSet(18));
        stageDays.add(new StageDay(22,2).addSet(74).addPause(240).addSet(32).addPause(240).addSet(28).addPause(240).addSet(18).addPause(240).addSet(18));
        stageDays.add(new StageDay(23,2).addSet(76).addPause(240).addSet(32).addPause(240).addSet(24).addPause(240).addSet(20).addPause(240).addSet(20));
        stageDays.add(new StageDay(24,3).addSet(78).addPause(240).addSet(32).addPause(240).addSet(26).addPause(240).addSet(20).addPause(240).addSet(18));
        // With 25 entries, insertStage stores 25 in the days column and writes 25
        // training_stage_days rows.
        stageDays.add(new StageDay(25,4).addSet(100));

        // Stage number 3, inactive, level 3 images, named through stage3_name with push_up_other.
        this.insertStage(database, planID, 3, this.context.getString(R.string.stage3_name, this.context.getString(R.string.push_up_other)), stageDays, this.getLevel3Images(), false);
    }


    /**
     * Builds a separate 24-day programme under the caller's name. Days 1 to 23 are five sets, and
     * all four pauses within a day are equal, though the pause value changes from day to day: 60,
     * 45, 90 and so on, up to 180 on day 22. The second argument mostly cycles 2, 2, 3 and is 3 on
     * both days 21 and 23. This method needs no Context, because the name is given and no images
     * are looked up.
     */
    public void insertNamedStage(SQLiteDatabase database, long planID, String name) {
        List<StageDay> stageDays = new ArrayList<StageDay>();

        stageDays.add(new StageDay(1,2).addSet(3).addPause(60).addSet(4).addPause(60).addSet(3).addPause(60).addSet(3).addPause(60).addSet(4));
        stageDays.add(new StageDay(2,2).addSet(4).addPause(45).addSet(5).addPause(45).addSet(3).addPause(45).addSet(4).addPause(45).addSet(5));
        stageDays.add(new StageDay(3,3).addSet(5).addPause(90).addSet(7).addPause(90).addSet(4).addPause(90).addSet(5).addPause(90).addSet(7));
        stageDays.add(new StageDay(4,2).addSet(6).addPause(60).addSet(8).addPause(60).addSet(8).addPause(60).addSet(6).addPause(60).addSet(9));
        stageDays.add(new StageDay(5,2).addSet(9).addPause(90).addSet(10).addPause(90).addSet(12).addPause(90).addSet(8).addPause(90).addSet(12));
        stageDays.add(new StageDay(6,3).addSet(12).addPause(45).addSet(13).addPause(45).addSet(14).addPause(45).addSet(10).addPause(45).addSet(14));
        stageDays.add(new StageDay(7,2).addSet(15).addPause(60).addSet(16).addPause(60).addSet(17).addPause(60).addSet(13).addPause(60).addSet(18));
        stageDays.add(new StageDay(8,2).addSet(18).addPause(90).addSet(20).addPause(90).addSet(22).addPause(90).addSet(14).addPause(90).addSet(24));
        stageDays.add(new StageDay(9,3).addSet(19).addPause(90).addSet(22).addPause(90).addSet(25).addPause(90).addSet(21).addPause(90).addSet(28));
        stageDays.add(new StageDay(10,2).addSet(22).addPause(90).addSet(26).addPause(90).addSet(24).addPause(90).addSet(22).addPause(90).addSet(28));
        stageDays.add(new StageDay(11,2).addSet(28).addPause(120).addSet(30).addPause(120).addSet(20).addPause(120).addSet(16).addPause(120).addSet(32));
        stageDays.add(new StageDay(12,3).addSet(33).addPause(120).addSet(18).addPause(120).addSet(30).addPause(120).addSet(32).addPause(120).addSet(36));
        stageDays.add(new StageDay(13,2).addSet(38).addPause(90).addSet(32).addPause(90).addSet(24).addPause(90).addSet(30).addPause(90).addSet(40));
        stageDays.add(new StageDay(14,2).addSet(46).addPause(90).addSet(20).addPause(90).addSet(42).addPause(90).addSet(24).addPause(90).addSet(44));
        stageDays.add(new StageDay(15,3).addSet(48).addPause(60).addSet(31).addPause(60).addSet(24).addPause(60).addSet(32).addPause(60).addSet(48));
        // Set values here do not rise steadily: day 16 opens with 24 after day 15 opened with 48,
        // and its largest set is the second or last one.
        stageDays.add(new StageDay(16,2).addSet(24).addPause(90).addSet(52).addPause(90).addSet(50).addPause(90).addSet(22).addPause(90).addSet(54));
        stageDays.add(new StageDay(17,2).addSet(41).addPause(90).addSet(45).addPause(90).addSet(48).addPause(90).addSet(12).addPause(90).addSet(56));
        stageDays.add(new StageDay(18,3).addSet(24).addPause(120).addSet(60).addPause(120).addSet(11).addPause(120).addSet(32).addPause(120).addSet(60));
        stageDays.add(new StageDay(19,2).addSet(42).addPause(120).addSet(36).addPause(120).addSet(52).addPause(120).addSet(28).addPause(120).addSet(60));
        stageDays.add(new StageDay(20,2).addSet(60).addPause(120).addSet(40).addPause(120).addSet(55).addPause(120).addSet(23).addPause(120).addSet(70));
        stageDays.add(new StageDay(21,3).addSet(55).addPause(150).addSet(48).addPause(150).addSet(50).addPause(150).addSet(36).addPause(150).addSet(75));
        stageDays.add(new StageDay(22,2).addSet(62).addPause(180).addSet(46).addPause(180).addSet(65).addPause(180).addSet(16).addPause(180).addSet(80));
        stageDays.add(new StageDay(23,3).addSet(23).addPause(120).addSet(21).addPause(120).addSet(33).addPause(120).addSet(13).addPause(120).addSet(90));
        // The closing day has three sets rather than one: 10, 5 and 100 with two pauses of 300,
        // summing to 115. It is the only closing day in this class with pauses.
        stageDays.add(new StageDay(24,4).addSet(10).addPause(300).addSet(5).addPause(300).addSet(100));

        // The only stage inserted with active set to true and with null images, so insertStage
        // writes no stage_images rows for it. It is always stored as stage number 1.
        this.insertStage(database, planID, 1, name, stageDays, null, true);
    }


    /**
     * Writes one stage with its days, sets and images, and returns the new training_stages row id.
     * Inserts go strictly parent before child, because each child row needs its parent's rowid as
     * a foreign key. A null days list still yields a stage row, with 0 days and no day or set
     * rows. A null images list yields no image rows.
     */
    private long insertStage(SQLiteDatabase database, long planId, int stageNr, String name, List<StageDay> days, List<Image> images, boolean active) {
        ContentValues stageValues = new ContentValues();
        stageValues.put("plan_id_fk", planId);
        stageValues.put("stage_nr", stageNr);
        stageValues.put("stage_name", name);
        // The stored day count is the list size, not the highest day number. For example, pull up
        // stage 1 stores 19.
        stageValues.put("days", days != null ? days.size() : 0);
        // SQLite has no boolean column type, so the flag is stored as 1 or 0. insertNamedStage is
        // the only caller in this class that passes true.
        stageValues.put("active", active ? 1 : 0);
        // SQLiteDatabase.insert returns the new rowid, or -1 if the row could not be inserted.
        // Either value is passed on unchanged as stage_id_fk for every day and image row below.
        final long trainingStageID = database.insert("training_stages", null, stageValues);

        if (days != null) {
            for (StageDay day : days) {
                // The stored stage_day comes from the StageDay itself, while insert order follows
                // list order. Every list in this class adds days in ascending number, so the two
                // agree.
                int dayNr = day.getDayNr();

                ContentValues dayValues = new ContentValues();
                dayValues.put("stage_id_fk", trainingStageID);
                dayValues.put("stage_day", dayNr);
                // Stored as returned by getNextTraining, without conversion. The same value is
                // stored for every training set of the day, through the day row only.
                dayValues.put("nexttraining", day.getNextTraining());
                // The day row must exist before its sets, because its rowid becomes the day_id_fk
                // of each training_sets row.
                final long trainingDayID = database.insert("training_stage_days", null, dayValues);

                // The sets are read back in list order, so set numbering follows the order the
                // StageDay holds them in.
                List<TrainingSet> sets = day.getSets();
                for (TrainingSet set : sets) {
                    ContentValues setValues = new ContentValues();
                    setValues.put("day_id_fk", trainingDayID);
                    // The set number is the 1-based position that indexOf finds for this set, e.g.
                    // the third entry in the list gets set_nr 3.
                    setValues.put("set_nr", sets.indexOf(set) +1);
                    // The set type is stored as the text of its toString, so any change to that
                    // text changes what new rows contain.
                    setValues.put("set_type", set.getSetType().toString());
                    setValues.put("set_value", set.getSetValue());
                    database.insert("training_sets", null, setValues);
                }
            }
        }

        // Only the exercise stages supply images. insertNamedStage passes null, which skips this
        // loop entirely.
        if (images != null) {
            for (Image image : images) {
                ContentValues imageValues = new ContentValues();
                imageValues.put("stage_id_fk", trainingStageID);
                // Like the set type, the image type is stored as its toString text.
                imageValues.put("type", image.getType().toString());
                // Holds the drawable's entry name as resolved by buildStageImages, not a numeric
                // resource id.
                imageValues.put("resource_name", image.getResourceName());
                database.insert("stage_images", null, imageValues);
            }
        }

        // Every caller in this class ignores this id. It equals the stage_id_fk written into the
        // day and image rows above.
        return trainingStageID;
    }

    /**
     * Builds exactly four Image entries in a fixed order: stage choice, inactive stage choice, day
     * choice and main progress. Each drawable id is converted to its entry name with
     * Resources.getResourceEntryName, which throws Resources.NotFoundException for an id the
     * Context does not know. Stored names stay meaningful even if generated integer ids change
     * between builds.
     */
    private List<Image> buildStageImages(int imageChooseStage, int imageChooseStageInactive, int imageChooseDay, int imageMainProgress) {
        List<Image> stageImages = new ArrayList<Image>();

        // For the level 1 set, R.drawable.star_big_level1 resolves to the entry name
        // star_big_level1. That name is what insertStage writes to resource_name.
        stageImages.add(new Image(PreferenceEnums.WorkoutStage.STAGE_CHOOSE, this.context.getResources().getResourceEntryName(imageChooseStage)));

        // The greyed variant is stored under the inactive stage-choice type. All exercise stages
        // are inserted inactive.
        stageImages.add(new Image(PreferenceEnums.WorkoutStage.STAGE_CHOOSE_INACTIVE, this.context.getResources().getResourceEntryName(imageChooseStageInactive)));

        stageImages.add(new Image(PreferenceEnums.WorkoutStage.DAY_CHOOSE, this.context.getResources().getResourceEntryName(imageChooseDay)));

        // The last entry pairs the main progress image with the MAIN_PROGRESS type. Its position
        // matters only for insertion order, since each row carries its own type.
        stageImages.add(new Image(PreferenceEnums.WorkoutStage.MAIN_PROGRESS, this.context.getResources().getResourceEntryName(imageMainProgress)));

        return stageImages;
    }

    /**
     * The level 1 drawables, used by every stage-1 exercise method. The day-choice star and the
     * main-progress star differ only by an underscore in their names, so each name must stay
     * matched to its own role.
     */
    private List<Image> getLevel1Images() {
        int imageChooseStage = R.drawable.star_big_level1;
        int imageChooseStageInactive = R.drawable.star_big_level1_grey;
        int imageChooseDay = R.drawable.star_level1;
        int imageMainProgress = R.drawable.star_level_1;

        return this.buildStageImages(imageChooseStage, imageChooseStageInactive, imageChooseDay, imageMainProgress);
    }

    /**
     * The level 2 counterparts, used by every stage-2 exercise method.
     */
    private List<Image> getLevel2Images() {
        int imageChooseStage = R.drawable.star_big_level2;
        int imageChooseStageInactive = R.drawable.star_big_level2_grey;
        int imageChooseDay = R.drawable.star_level2;
        int imageMainProgress = R.drawable.star_level_2;

        return this.buildStageImages(imageChooseStage, imageChooseStageInactive, imageChooseDay, imageMainProgress);
    }

    /**
     * The level 3 counterparts, used by every stage-3 exercise method. Each level method returns a
     * fresh list of four images.
     */
    private List<Image> getLevel3Images() {
        int imageChooseStage = R.drawable.star_big_level3;
        int imageChooseStageInactive = R.drawable.star_big_level3_grey;
        int imageChooseDay = R.drawable.star_level3;
        int imageMainProgress = R.drawable.star_level_3;

        return this.buildStageImages(imageChooseStage, imageChooseStageInactive, imageChooseDay, imageMainProgress);
    }
}
