package at.dradatro.server.comm.resources.data.gamification;

import java.util.List;

/**
 * Badges and records of the user that changed since the given time, and the server time of this answer.
 */
public class GamificationResponse {

    private Long now;
    private List<GamificationResponseResource> badges;
    private List<GamificationResponseResource> records;

    public Long getNow() {
        return now;
    }

    public List<GamificationResponseResource> getBadges() {
        return badges;
    }

    public List<GamificationResponseResource> getRecords() {
        return records;
    }
}
