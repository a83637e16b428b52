package at.dradatro.server.comm.resources.data.statistics;

/**
 * Body of the leaderboard overview request.
 */
public class LeaderboardLandingPageStatisticsRequest {

    private Integer userId;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
