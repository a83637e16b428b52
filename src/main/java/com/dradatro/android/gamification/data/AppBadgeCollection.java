/*
 * Holds one app branch's badge groups and a progress value, and adds up badge counts across the
 * groups on request. The setters store the values as given, with no checks.
 */
package com.dradatro.android.gamification.data;

import java.util.List;

/**
 * The badges of one app branch, in groups, with the branch's overall progress (0-100).
 */
public class AppBadgeCollection
{
    private String appBranch;
    private int progress;
    private List<BadgeGroup> badgeGroups;

    public String getAppBranch()
    {
        return appBranch;
    }

    public void setAppBranch(final String appBranch)
    {
        this.appBranch = appBranch;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(final int progress)
    {
        this.progress = progress;
    }

    public List<BadgeGroup> getBadgeGroups()
    {
        return badgeGroups;
    }

    public void setBadgeGroups(final List<BadgeGroup> badgeGroups)
    {
        this.badgeGroups = badgeGroups;
    }

    /**
     * Sums the groups' counts: the fulfilled badges only, or all badges.
     */
    public int getBadgeCount(final boolean fulfilledOnly)
    {
        int count = 0;
        // A null group list yields a count of 0.
        if (badgeGroups != null)
        {
            for (final BadgeGroup group : badgeGroups)
            {
                // Groups whose badge list is null are skipped, so their own count is never asked
                // for. For example, groups counting 3, 2 and a null list give 5.
                if (group.getBadges() != null)
                {
                    count += group.getBadgeCount(fulfilledOnly);
                }
            }
        }
        return count;
    }
}
