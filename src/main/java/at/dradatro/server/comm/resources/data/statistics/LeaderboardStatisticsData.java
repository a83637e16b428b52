/*
 * Holds one leaderboard row as read-only boxed fields. They are filled only by reflection, and any
 * of them may be null.
 */
package at.dradatro.server.comm.resources.data.statistics;

/**
 * One leaderboard entry.
 */
public class LeaderboardStatisticsData {

    private Integer userId;
    private Integer rank;
    private Integer entryNumber;
    private Float score;
    private String name;
    private String avatarUrl;
    /**
     * This is a boxed Boolean, so unboxing it when null, as in an if test, throws
     * NullPointerException.
     */
    private Boolean isFriend;

    public Integer getUserId() {
        return userId;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getEntryNumber() {
        return entryNumber;
    }

    public Float getScore() {
        return score;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Boolean getIsFriend() {
        return isFriend;
    }
}
