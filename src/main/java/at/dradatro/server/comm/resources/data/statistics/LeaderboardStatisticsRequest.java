/*
 * Gathers the fields of a leaderboard request through setters, with the filter nested as its own
 * object. The class holds values only and validates none.
 */
package at.dradatro.server.comm.resources.data.statistics;

/**
 * Body of a leaderboard request: which ranks, around which user, and the filter.
 */
public class LeaderboardStatisticsRequest {

    private Integer userId;
    /**
     * Nothing here checks that rangeBottom and rangeTop are in order or non-negative.
     */
    private Integer rangeBottom;
    private Integer rangeTop;
    private Integer ranksAroundUser;
    private String avatarSize;
    private LeaderboardStatisticsFilter filter;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setRangeBottom(Integer rangeBottom) {
        this.rangeBottom = rangeBottom;
    }

    public void setRangeTop(Integer rangeTop) {
        this.rangeTop = rangeTop;
    }

    public void setRanksAroundUser(Integer ranksAroundUser) {
        this.ranksAroundUser = ranksAroundUser;
    }

    public void setAvatarSize(String avatarSize) {
        this.avatarSize = avatarSize;
    }

    /**
     * The filter is kept by reference, so setting its fields after this call still changes the
     * request.
     */
    public void setFilter(LeaderboardStatisticsFilter filter) {
        this.filter = filter;
    }
}
