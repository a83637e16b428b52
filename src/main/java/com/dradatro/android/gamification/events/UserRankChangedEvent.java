package com.dradatro.android.gamification.events;

/**
 * Posted (sticky, EventBus) when the user's leaderboard rank is known.
 */
public class UserRankChangedEvent {

    private final int rank;

    public UserRankChangedEvent(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }
}
