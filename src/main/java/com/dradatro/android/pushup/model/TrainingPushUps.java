/*
 * Immutable record of a push-up count with its start and end times, linked to a training session
 * through trainingSessionsId. The id is set by the constructor but appears only in toString, since
 * no getter returns it.
 */
package com.dradatro.android.pushup.model;

public class TrainingPushUps {

    private int id;
    private int pushups;
    private long startTime;
    private long endTime;
    private int trainingSessionsId;

    public TrainingPushUps(int id, int pushups, long startTime, long endTime, int trainingSessionsId) {
        this.id = id;
        this.pushups = pushups;
        this.startTime = startTime;
        this.endTime = endTime;
        this.trainingSessionsId = trainingSessionsId;
    }

    public int getPushups() {
        return pushups;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getTrainingSessionsId() {
        return trainingSessionsId;
    }

    @Override
    public String toString() {
        return "TrainingPushUps [id=" + id
                + ", pushups=" + pushups + ", startTime=" + startTime + ", endTime=" + endTime + ", trainingSessionsId=" + trainingSessionsId + "]";
    }

}
