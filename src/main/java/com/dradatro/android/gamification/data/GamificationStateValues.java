package com.dradatro.android.gamification.data;

import at.dradatro.server.comm.resources.data.gamification.GamificationResponseResourceStateValues;

/**
 * A cached state value together with the key of the badge or record it belongs to.
 */
public class GamificationStateValues extends GamificationResponseResourceStateValues
{
    private String badgeid;

    public String getBadgeid()
    {
        return badgeid;
    }

    public void setBadgeid(final String badgeid)
    {
        this.badgeid = badgeid;
    }
}
