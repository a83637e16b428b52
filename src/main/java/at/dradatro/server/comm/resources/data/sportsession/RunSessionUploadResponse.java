package at.dradatro.server.comm.resources.data.sportsession;

import at.dradatro.server.comm.resources.data.gamification.GamificationResponse;

/**
 * Answer to a session upload: the server's session id and the gamification that changed.
 */
public class RunSessionUploadResponse {

    private Integer runSessionId;
    private GamificationResponse gamification;

    public Integer getRunSessionId() {
        return runSessionId;
    }

    public GamificationResponse getGamification() {
        return gamification;
    }
}
