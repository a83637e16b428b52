/*
 * Immutable pair of an exercise mode and an integer value; StageDay adds SET entries whose value
 * is a push-up count and PAUSE entries whose value is a time.
 */
package com.dradatro.android.pushup.model;

import com.dradatro.android.pushup.database.PreferenceEnums.ExerciseMode;

public class TrainingSet {

    private ExerciseMode setType;
    private int setValue;

    public TrainingSet(ExerciseMode setType, int setValue) {
        this.setType = setType;
        this.setValue = setValue;
    }

    public ExerciseMode getSetType() {
        return setType;
    }

    public int getSetValue() {
        return setValue;
    }

    @Override
    public String toString() {
        return "TrainingSet [setType=" + setType
                + ", setValue=" + setValue + "]";
    }

}
