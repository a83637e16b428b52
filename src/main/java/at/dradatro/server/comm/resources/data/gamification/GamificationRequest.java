package at.dradatro.server.comm.resources.data.gamification;

/**
 * Body of the gamification request: the time of the last known state, so the answer holds what changed since.
 */
public class GamificationRequest {

    private Long lastUpdatedAt;

    public GamificationRequest(Long lastUpdatedAt) {
        this.lastUpdatedAt = lastUpdatedAt;
    }
}
