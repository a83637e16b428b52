/*
 * Holds one session as the server returns it, with getters only; its extended data uses the same
 * type that is sent on upload.
 */
package at.dradatro.server.comm.resources.data.sportsession.v2;

import at.dradatro.server.comm.resources.data.sportsession.ExtendedSportSessionData;

/**
 * A session as the sync gives it back.
 */
public class RunSessionDetails {

    /**
     * Boxed Integer, so the id may be null if the answer held none.
     */
    private Integer id;
    private Integer sportTypeId;
    private Integer calories;
    private Long startTime;
    private Long endTime;
    private Integer pause;
    /**
     * Boxed Long that may be null; unboxing that null throws NullPointerException.
     */
    private Long deletedAt;
    private ExtendedSportSessionData extData;

    public Integer getId() {
        return id;
    }

    public Integer getSportTypeId() {
        return sportTypeId;
    }

    public Integer getCalories() {
        return calories;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Integer getPause() {
        return pause;
    }

    public Long getDeletedAt() {
        return deletedAt;
    }

    public ExtendedSportSessionData getExtData() {
        return extData;
    }
}
