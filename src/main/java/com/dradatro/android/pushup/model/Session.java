/*
 * Mutable record of one workout session. It holds push-up totals, the session type, an abort flag,
 * calories, start and end timestamps, server and user ids, the sport type, and sync and sharing
 * flags. A session can be created empty and filled through setters, or filled all at once by the
 * long constructor. getDuration derives the elapsed time from the two timestamps.
 */
package com.dradatro.android.pushup.model;

import com.dradatro.android.pushup.database.PreferenceEnums.SessionType;

public class Session {

    /**
     * Local id; serverSessionId is a separate field, so the two values can differ.
     */
    private long internalSessionId;
    private int stageDayId;
    /**
     * pushupsSum and pushupsRecord are stored independently; nothing in this class derives one
     * from the other.
     */
    private int pushupsSum;
    private int pushupsRecord;
    private SessionType type;
    private boolean aborted;
    private int calories;
    private long startTime;
    private long endTime;
    /**
     * serverSessionId is an int, while internalSessionId and userId are long.
     */
    private int serverSessionId;
    private long userId;
    private int sportType;
    /**
     * isOnline, isSharedOnFb and isSharedOnTwitter are independent flags; setting one does not
     * affect the others.
     */
    private boolean isOnline;
    private boolean isSharedOnFb;
    private boolean isSharedOnTwitter;
    private boolean synced;
    private int distance;
    private String metaData;

    
    /**
     * Leaves every field at its Java default (0, false or null) for callers that fill the session
     * through setters.
     */
    public Session() {
    	
    }
    
    /**
     * Copies the arguments straight into the fields without checks, so negative counts or an
     * endTime before startTime are kept as given.
     */
    public Session(long internalSessionId, int stageDayId, int pushupsSum, int pushupsRecord, int sessionCount, SessionType type, boolean aborted, int calories, long startTime, long endTime,
            int serverSessionId, long userId, int sportType, boolean isOnline, boolean isSharedOnFb,
            boolean isSharedOnTwitter, boolean synced) {
        this.internalSessionId = internalSessionId;
        this.stageDayId = stageDayId;
        this.pushupsSum = pushupsSum;
        this.pushupsRecord = pushupsRecord;
        this.type = type;
        this.aborted = aborted;
        this.calories = calories;
        this.startTime = startTime;
        this.endTime = endTime;
        this.serverSessionId = serverSessionId;
        this.userId = userId;
        this.sportType = sportType;
        this.isOnline = isOnline;
        this.isSharedOnFb = isSharedOnFb;
        this.isSharedOnTwitter = isSharedOnTwitter;
        this.synced = synced;
    }
    
    public long getInternalSessionId() {
        return internalSessionId;
    }

    public void setInternalSessionId(long internalSessionId) {
        this.internalSessionId = internalSessionId;
    }

    public int getStageDayId() {
        return stageDayId;
    }

    public void setStageDayId(int stageDayId) {
        this.stageDayId = stageDayId;
    }

    public int getPushupsSum() {
        return pushupsSum;
    }

    public void setPushupsSum(int pushupsSum) {
        this.pushupsSum = pushupsSum;
    }

    public int getPushupsRecord() {
        return pushupsRecord;
    }

    public void setPushupsRecord(int pushupsRecord) {
        this.pushupsRecord = pushupsRecord;
    }

    public SessionType getType() {
        return type;
    }

    public void setType(SessionType type) {
        this.type = type;
    }

    public boolean isAborted() {
        return aborted;
    }

    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getServerSessionId() {
        return serverSessionId;
    }

    public void setServerSessionId(int serverSessionId) {
        this.serverSessionId = serverSessionId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isSharedOnFb() {
        return isSharedOnFb;
    }

    public void setSharedOnFb(boolean isSharedOnFb) {
        this.isSharedOnFb = isSharedOnFb;
    }

    public boolean isSharedOnTwitter() {
        return isSharedOnTwitter;
    }

    public void setSharedOnTwitter(boolean isSharedOnTwitter) {
        this.isSharedOnTwitter = isSharedOnTwitter;
    }

    @Override
    public String toString() {
        return "Session [internalSessionId=" + internalSessionId + ", stageDayId=" + stageDayId + ", pushupsSum=" + pushupsSum + ", pushupsRecord=" + pushupsRecord
                + ", type=" + type + ", aborted=" + aborted + ", calories=" + calories + ", startTime=" + startTime + ", endTime=" + endTime + ", serverSessionId="
                + serverSessionId + ", userId=" + userId + ", sportType=" + sportType + ", isOnline=" + isOnline + ", isSharedOnFb="
                + isSharedOnFb + ", isSharedOnTwitter=" + isSharedOnTwitter + "]";
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }
    
    /**
     * Subtracts startTime from endTime and narrows the long result to int, in whatever unit the
     * timestamps use: start 1000 and end 4000 give 3000. A difference outside the int range wraps
     * on the cast.
     */
    public int getDuration() {
    	return (int) (endTime - startTime);
    }

}
