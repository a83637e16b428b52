package com.dradatro.android.pushup.viewmodel;

import com.dradatro.android.pushup.model.Session;

/**
 * What the main screen shows after a session: the session, a new record, a motivation message
 * (-1: none) and whether it was aborted.
 */
public class MainViewModel {

    private Session session;
    private boolean newRecord;
    private int motivationNumber = -1;
    private boolean sessionAborted;

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public boolean isNewRecord() {
        return newRecord;
    }

    public void setNewRecord(boolean newRecord) {
        this.newRecord = newRecord;
    }

    public int getMotivationNumber() {
        return motivationNumber;
    }

    public void setMotivationNumber(int motivationNumber) {
        this.motivationNumber = motivationNumber;
    }

    public boolean isSessionAborted() {
        return sessionAborted;
    }

    public void setSessionAborted(boolean sessionAborted) {
        this.sessionAborted = sessionAborted;
    }
}
