/*
 * Pairs two leaderboard pages of the same type, read only through getters. With no setters, both
 * fields stay null unless set by reflection.
 */
package at.dradatro.server.comm.resources.data.statistics;

/**
 * The leaderboard overview: the repetitions and max-repetitions leaderboards.
 */
public class LeaderboardLandingPageStatisticsResponse {

    private LeaderboardStatisticsResponse repetitions;
    private LeaderboardStatisticsResponse maxRepetitions;

    public LeaderboardStatisticsResponse getRepetitions() {
        return repetitions;
    }

    public LeaderboardStatisticsResponse getMaxRepetitions() {
        return maxRepetitions;
    }
}
