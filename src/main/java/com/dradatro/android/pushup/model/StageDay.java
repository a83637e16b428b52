/*
 * One day of a training stage, holding an ordered list in which exercise sets and pauses are
 * interleaved. A plan is built by chaining addSet and addPause after the first constructor. The
 * count, sum and string helpers then walk that list and consider only the SET entries.
 */
package com.dradatro.android.pushup.model;

import com.dradatro.android.pushup.database.PreferenceEnums.ExerciseMode;
import com.dradatro.android.pushup.pro.ProAppConfig;

import java.util.ArrayList;
import java.util.List;

public class StageDay {

    private int id;
    private int stageId;
    private int dayNr;
    private List<TrainingSet> sets;
    private int nextTraining;

    /**
     * Starts with an empty list so the add methods can chain at once; startDay becomes
     * nextTraining.
     */
    public StageDay(int dayNr, int startDay) {
        sets = new ArrayList<>();

        this.dayNr = dayNr;
        this.nextTraining = startDay;
    }

    /**
     * Leaves sets null; setSets must run before any add, count or string method, because they all
     * iterate the list.
     */
    public StageDay(int id, int stageId, int dayNr, int nextTraining) {
        this.id = id;
        this.stageId = stageId;
        this.dayNr = dayNr;
        this.nextTraining = nextTraining;
    }

    public StageDay addSet(int pushups) {
        sets.add(new TrainingSet(ExerciseMode.SET, pushups));
        return this;
    }

    public StageDay addPause(int time) {
        sets.add(new TrainingSet(ExerciseMode.PAUSE, time));
        return this;
    }

    public int getId() {
        return id;
    }

    public int getStageId() {
        return stageId;
    }

    public int getDayNr() {
        return dayNr;
    }

    /**
     * Returns the list itself, so changes a caller makes to it alter this day.
     */
    public List<TrainingSet> getSets() {
        return sets;
    }

    public void setSets(List<TrainingSet> sets) {
        this.sets = sets;
    }

    public int getNextTraining() {
        return nextTraining;
    }

    private int sumValueByType(ExerciseMode type) {
        int sum = 0;
        for (TrainingSet trainingSet : sets) {
            if (trainingSet.getSetType() == type) {
                sum += trainingSet.getSetValue();
            }
        }
        return sum;
    }

    /**
     * For set 10, pause 60, set 12 this returns 2, and getTotalSetValue returns 22, because pause
     * values are skipped.
     */
    public int countSets() {
        int count = 0;
        for (TrainingSet trainingSet : sets) {
            if (trainingSet.getSetType() == ExerciseMode.SET) {
                count++;
            }
        }
        return count;
    }

    public int getTotalSetValue() {
        return sumValueByType(ExerciseMode.SET);
    }

    /**
     * The same example gives "10 - 12"; whether a separator is written depends on the list
     * position, not on how many values were already appended.
     */
    public String buildSetsString() {
        StringBuilder setString = new StringBuilder();

        for (int i = 0; i < sets.size(); i++) {
            TrainingSet trainingSet = sets.get(i);
            if (trainingSet.getSetType() == ExerciseMode.SET) {

                if (i > 0) {
                    setString.append(" - ");
                }
                setString.append(trainingSet.getSetValue());
            }
        }

        return setString.toString();
    }

    /**
     * Writes the first N set values, with N taken from the app config, and a question mark for
     * every later set. With N of 2 and set 10, pause 60, set 12, set 15, the result is "10 - 12 -
     * ?".
     */
    public String buildLimitedSetsString() {
        int numberOfSetsVisibleInLite = ProAppConfig.getInstance().getNumberOfSetsVisibleInLite();

        int setCounter = 0;
        StringBuilder setString = new StringBuilder();

        for (int i = 0; i < sets.size(); i++) {
            TrainingSet trainingSet = sets.get(i);
            if (trainingSet.getSetType() == ExerciseMode.SET) {

                if (i > 0) {
                    setString.append(" - ");
                }
                if (setCounter < numberOfSetsVisibleInLite) {
                    setString.append(trainingSet.getSetValue());
                } else {
                    setString.append("?");
                }

                setCounter++;
            }
        }

        return setString.toString();
    }

    @Override
    public String toString() {
        return "StageDay [id=" + id
                + ", stageId=" + stageId + ", dayNr=" + dayNr + ", sets=" + sets + ", nexttraining=" + nextTraining + "]";
    }

}
