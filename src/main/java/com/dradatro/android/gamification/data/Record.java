package com.dradatro.android.gamification.data;

/**
 * One record of an app branch, e.g. the most repetitions in one session.
 */
public class Record
{
    public enum RecordType
    {
        Repetitions
    }

    private RecordType type;
    private int value;

    public RecordType getType()
    {
        return type;
    }

    public void setType(final RecordType type)
    {
        this.type = type;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(final int value)
    {
        this.value = value;
    }
}
