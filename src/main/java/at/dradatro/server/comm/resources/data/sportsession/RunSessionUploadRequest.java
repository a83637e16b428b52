/*
 * Holds one manually entered session for upload: its numbers and times, the sport type, an
 * optional earlier session id, and nested extended and gamification data. Every field is boxed and
 * set only through its setter, so any field left unset stays null.
 */
package at.dradatro.server.comm.resources.data.sportsession;

import at.dradatro.server.comm.resources.data.gamification.GamificationData;

/**
 * Body of a manual session upload.
 */
public class RunSessionUploadRequest {

    private Integer calories;
    private Integer duration;
    /**
     * startTime and endTime are Long, so values above 2147483647 fit; nothing here checks that
     * endTime follows startTime.
     */
    private Long startTime;
    private Long endTime;
    private Integer distance;
    private Integer pause;
    private Integer sportTypeId;
    private Integer oldSessionId;
    /**
     * Uses the same ExtendedSportSessionData type as RunSessionDetails, so training-plan and
     * fitness data go up and come back in the same shape.
     */
    private ExtendedSportSessionData extendedData;
    private GamificationData gamification;

    public void setCalories(Integer calories) {
        this.calories = calories;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public void setPause(Integer pause) {
        this.pause = pause;
    }

    public void setSportTypeId(Integer sportTypeId) {
        this.sportTypeId = sportTypeId;
    }

    public void setOldSessionId(Integer oldSessionId) {
        this.oldSessionId = oldSessionId;
    }

    public void setExtendedData(ExtendedSportSessionData extendedData) {
        this.extendedData = extendedData;
    }

    public void setGamification(GamificationData gamification) {
        this.gamification = gamification;
    }
}
