/*
 * Serializable badge record holding a title, two descriptions chosen by fulfilment, progress data
 * and one base image URL per display state. The image getters append a fixed suffix, normal or
 * small, to the base URL for the requested BadgeState, so stored URLs are expected without any
 * suffix. Setters store values exactly as given, with no range or null checks.
 */
package com.dradatro.android.gamification.data;

import java.io.Serializable;

public class Badge implements Serializable
{
    /**
     * Display states, each mapped by the URL getters to its own base image URL.
     */
    public enum BadgeState
    {
        Current , Visible , Awarded , Secret;
    }

    /**
     * Fixed stream version id: reading serialized data written under a different id fails with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -7831175679224295937L;
    /**
     * Suffixes appended to a state's base URL; the small one selects the reduced-size image.
     */
    private static final String URL_SMALL = "_android_small.jpg";
    private static final String URL_NORMAL = "_android.jpg";

    private String title;
    private String nonFulfilledDescription;
    private String fulfilledDescription;
    /**
     * These fields are independent: setting fulfilled changes neither the percentage nor the
     * timestamp, so callers keep them consistent.
     */
    private boolean fulfilled;
    private int fulfilledPercentage;
    private long fulfilledTimestamp;

    /**
     * Base URLs per state, stored without the suffix that the URL getters add.
     */
    private String currentBadgeUrl;
    private String visibleBadgeUrl;
    private String awardedBadgeUrl;
    private String secretBadgeUrl;

    public Badge()
    {
        // nothing to do here...
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(final String title)
    {
        this.title = title;
    }

    public String getFulfilledDescription()
    {
        return fulfilledDescription;
    }

    public void setFulfilledDescription(final String fulfilledDescription)
    {
        this.fulfilledDescription = fulfilledDescription;
    }

    public String getNonFulfilledDescription()
    {
        return nonFulfilledDescription;
    }

    public void setNonFulfilledDescription(final String nonFulfilledDescription)
    {
        this.nonFulfilledDescription = nonFulfilledDescription;
    }

    public boolean isFulfilled()
    {
        return fulfilled;
    }

    public void setFulfilled(final boolean fulfilled)
    {
        this.fulfilled = fulfilled;
    }

    public int getFulfilledPercentage()
    {
        return fulfilledPercentage;
    }

    public void setFulfilledPercentage(final int fulfilledPercentage)
    {
        this.fulfilledPercentage = fulfilledPercentage;
    }

    public long getFulfilledTimestamp()
    {
        return fulfilledTimestamp;
    }

    public void setFulfilledTimestamp(final long fulfilledTimestamp)
    {
        this.fulfilledTimestamp = fulfilledTimestamp;
    }

    public String getCurrentBadgeUrl()
    {
        return currentBadgeUrl;
    }

    public void setCurrentBadgeUrl(final String currentBadgeUrl)
    {
        this.currentBadgeUrl = currentBadgeUrl;
    }

    public String getVisibleBadgeUrl()
    {
        return visibleBadgeUrl;
    }

    public void setVisibleBadgeUrl(final String visibleBadgeUrl)
    {
        this.visibleBadgeUrl = visibleBadgeUrl;
    }

    public String getAwardedBadgeUrl()
    {
        return awardedBadgeUrl;
    }

    public void setAwardedBadgeUrl(final String awardedBadgeUrl)
    {
        this.awardedBadgeUrl = awardedBadgeUrl;
    }

    /**
     * Secret uses secretBadgeUrl; Current falls to the default branch and uses currentBadgeUrl. Example: base
     * "abc" gives "abc_android.jpg". A null base yields a string starting with "null".
     */
    public String getBadgeUrlForState(final BadgeState state)
    {
        String url;

        switch (state)
        {
            case Visible:
                url = visibleBadgeUrl + URL_NORMAL;
                break;
            case Awarded:
                url = awardedBadgeUrl + URL_NORMAL;
                break;
            case Secret:
                url = secretBadgeUrl + URL_NORMAL;
                break;
            default:
                url = currentBadgeUrl + URL_NORMAL;
                break;
        }

        return url;
    }

    /**
     * Same state mapping as getBadgeUrlForState but with the small suffix; base "abc" for Awarded
     * gives "abc_android_small.jpg".
     */
    public String getSmallBadgeUrlForState(final BadgeState state)
    {
        String url;

        switch (state)
        {
            case Visible:
                url = visibleBadgeUrl + URL_SMALL;
                break;
            case Awarded:
                url = awardedBadgeUrl + URL_SMALL;
                break;
            case Secret:
                url = secretBadgeUrl + URL_SMALL;
                break;
            default:
                url = currentBadgeUrl + URL_SMALL;
                break;
        }

        return url;
    }

    public String getSecretBadgeUrl()
    {
        return secretBadgeUrl;
    }

    public void setSecretBadgeUrl(final String secretBadgeUrl)
    {
        this.secretBadgeUrl = secretBadgeUrl;
    }

    @Override
    public String toString()
    {
        // Always shows the fulfilled description, even for a badge that is not yet fulfilled.
        return title + ", " + fulfilledPercentage + "%, description: " + fulfilledDescription;
    }
}
