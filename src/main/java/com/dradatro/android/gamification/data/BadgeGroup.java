/*
 * Ordered list of badges with a group name and type, plus queries over fulfilment. The index
 * methods scan the whole list, the badge getters map an index of -1 to null, and the count covers
 * either all badges or only fulfilled ones. All of these need setBadges called with a non-null
 * list first; only toString copes with a null list.
 */
package com.dradatro.android.gamification.data;

import java.util.ArrayList;

public class BadgeGroup
{
    public enum BadgeGroupType
    {
        Normal , Stack , Milestone;
    }

    private BadgeGroupType type;
    private String groupName;
    private ArrayList<Badge> badges;

    public BadgeGroup()
    {
        // nothing to do here...
    }

    public BadgeGroupType getType()
    {
        return type;
    }
    public void setType(final BadgeGroupType type)
    {
        this.type = type;
    }
    public ArrayList<Badge> getBadges()
    {
        return badges;
    }
    public void setBadges(final ArrayList<Badge> badges)
    {
        this.badges = badges;
    }
    public String getGroupName()
    {
        return groupName;
    }
    public void setGroupName(final String groupName)
    {
        this.groupName = groupName;
    }

    public Badge getLastFulfilledBadge()
    {
        int index = getLastFulfilledBadgeIndex();
        return index >= 0 ? getBadges().get(index) : null;
    }

    public Badge getFirstNonFulfilledBadge()
    {
        int index = getFirstNonFulfilledBadgeIndex();
        return index >= 0 ? getBadges().get(index) : null;
    }

    /**
     * Overwrites index on each fulfilled badge, so the last one wins; for fulfilment [true, false,
     * true] this returns 2 while getFirstNonFulfilledBadgeIndex returns 1.
     */
    public int getLastFulfilledBadgeIndex()
    {
        int index = -1;

        for (int i = 0; i < badges.size(); i++)
        {
            if (badges.get(i).isFulfilled())
            {
                index = i;
            }
        }

        return index;
    }

    public int getFirstNonFulfilledBadgeIndex()
    {
        int index = -1;

        for (int i = 0; i < badges.size(); i++)
        {
            // The index == -1 check freezes the first match while the loop runs on to the end.
            if (index == -1 && !badges.get(i).isFulfilled())
            {
                index = i;
            }
        }

        return index;
    }

    /**
     * With fulfilledOnly false every badge counts, so the result equals the list size.
     */
    public int getBadgeCount(final boolean fulfilledOnly)
    {
        int count = 0;

        for (final Badge badge : badges)
        {
            if (fulfilledOnly && badge.isFulfilled())
            {
                count++;
            }
            else if (!fulfilledOnly)
            {
                count++;
            }
        }

        return count;
    }

    @Override
    public String toString()
    {
        // A null list prints 0 and skips the index lookup, which would otherwise throw.
        return type.name() + ", " + groupName + ", badges: " + (badges == null ? 0 : (badges.size() + ", last fulfilled index: " + getLastFulfilledBadgeIndex()));
    }
}
