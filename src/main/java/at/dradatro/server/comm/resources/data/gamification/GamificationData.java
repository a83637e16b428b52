package at.dradatro.server.comm.resources.data.gamification;

/**
 * Gamification part of a session upload: the time of the last known state.
 */
public class GamificationData {

    private Long lastUpdatedAt;

    public void setLastUpdatedAt(Long lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }
}
