/*
 * Pairs an app branch name with its list of records. The setters do no checks, so either field
 * stays null until it is set.
 */
package com.dradatro.android.gamification.data;

import java.util.List;

/**
 * The records of one app branch.
 */
public class AppRecordCollection
{
    private String appBranch;
    private List<Record> records;

    public String getAppBranch()
    {
        return appBranch;
    }

    public void setAppBranch(final String appBranch)
    {
        this.appBranch = appBranch;
    }

    public List<Record> getRecords()
    {
        return records;
    }

    public void setRecords(final List<Record> records)
    {
        this.records = records;
    }
}
