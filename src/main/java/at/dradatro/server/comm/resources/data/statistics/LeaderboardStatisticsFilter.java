/*
 * Collects the leaderboard filter options through setters only. The class applies no defaults and
 * checks no values.
 */
package at.dradatro.server.comm.resources.data.statistics;

/**
 * Filter of a leaderboard request: friends only, ranked only, and the period.
 */
public class LeaderboardStatisticsFilter {

    private Boolean friendsOnly;
    private Boolean rankedOnly;
    /**
     * Day, week, month and year are four independent Integers. Nothing here requires or forbids
     * setting several of them together, and nothing checks their ranges.
     */
    private Integer day;
    private Integer week;
    private Integer month;
    private Integer year;

    public void setFriendsOnly(Boolean friendsOnly) {
        this.friendsOnly = friendsOnly;
    }

    public void setRankedOnly(Boolean rankedOnly) {
        this.rankedOnly = rankedOnly;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public void setYear(Integer year) {
        this.year = year;
    }
}
