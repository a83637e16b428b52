/*
 * Read-only record of one set within a session: its exercise mode, value and position number, its
 * start, end and modification times, and the key of the owning session. All fields are fixed by
 * the constructor. The getters expose only the mode, the value and the start and end times.
 */
package com.dradatro.android.pushup.model;

import com.dradatro.android.pushup.database.PreferenceEnums.ExerciseMode;

public class SessionSet {

    private int sessionSetId;
    private long sessionIdFk;
    private int setNr;
    private ExerciseMode setType;
    private int setValue;
    private long startTime;
    private long endTime;
    private long modifiedTime;


    /**
     * Values are stored as given; setNr and sessionIdFk are not checked against anything here.
     */
    public SessionSet(int sessionSetId, long sessionIdFk, int setNr, ExerciseMode setType, int setValue, long startTime, long endTime, long modifiedTime) {
        this.sessionSetId = sessionSetId;
        this.sessionIdFk = sessionIdFk;
        this.setNr = setNr;
        this.setType = setType;
        this.setValue = setValue;
        this.startTime = startTime;
        this.endTime = endTime;
        this.modifiedTime = modifiedTime;
    }

    public ExerciseMode getSetType() {
        return setType;
    }

    public int getSetValue() {
        return setValue;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "SessionSet [sessionSetId="
                + sessionSetId + ", sessionIdFk=" + sessionIdFk + ", setNr=" + setNr + ", setType=" + setType + ", setValue=" + setValue + ", startTime=" + startTime
                + ", endTime=" + endTime + "]";
    }

}
