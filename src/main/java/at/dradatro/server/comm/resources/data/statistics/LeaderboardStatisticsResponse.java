package at.dradatro.server.comm.resources.data.statistics;

import java.util.List;

/**
 * A page of a leaderboard and the number of all its entries.
 */
public class LeaderboardStatisticsResponse {

    private List<LeaderboardStatisticsData> entries;
    private Integer totalEntries;

    public List<LeaderboardStatisticsData> getEntries() {
        return entries;
    }

    public Integer getTotalEntries() {
        return totalEntries;
    }

    public void setTotalEntries(Integer totalEntries) {
        this.totalEntries = totalEntries;
    }
}
