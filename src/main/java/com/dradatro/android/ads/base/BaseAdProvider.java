package com.dradatro.android.ads.base;

import android.view.View;
import android.view.ViewGroup;

import com.dradatro.android.ads.util.AdAvailability;

/**
 * The BaseAdProvider class implements the basic Ad provider implementation and stores the adUnitId. This class is used
 * as a kind of wrapper-class for library specific implementations like e.g. the BannerAdProvider class.
 */
public abstract class BaseAdProvider
{
    /**
     * the tag that will be used by the ad providers for logging
     */
    protected final String tag;

    /**
     * the ad unit id that is used to identify the ad zone
     */
    private final String adUnitId;

    /**
     * the callback which is executed when the 'events' occurs (you can listen for those events using that callback)
     */
    private AdProviderCallback callback;

    /**
     * default constructor
     *
     * @param adUnitId the google doubleclick ad unit id
     */
    public BaseAdProvider(final String adUnitId)
    {
        // The runtime class's simple name is used, so a subclass logs under its own name, e.g.
        // "BannerAdProvider" rather than "BaseAdProvider".
        tag = this.getClass().getSimpleName();
        this.adUnitId = adUnitId;
    }

    /**
     * Shows the ad in the given container. If the ad requires a connection, the ad is only shown when
     * {@link AdAvailability} reports it as available, otherwise the failure is passed on to the callback.
     *
     * @param adContainer the root-container for the ad-component.
     */
    public void display(final ViewGroup adContainer)
    {
        // Only providers that need a connection are checked against AdAvailability. All others go
        // straight to showAd.
        final boolean connectionRequired = requiresConnection();
        if (connectionRequired)
        {
            if (AdAvailability.isAvailable(adContainer.getContext()))
            {
                showAd(adContainer);
            }
            else
            {
                // With no availability, showAd is never called and the failure goes to the
                // callback at once.
                notifyFailure();
            }
        }
        else
        {
            showAd(adContainer);
        }
    }

    /**
     * Actually shows the ad - this will be different between the ad providers. Implementations can use the
     * {@link #notifySuccess()} or {@link #notifyFailure()} methods to inform the callback.
     *
     * @param adContainer the root-container for the ad-component.
     */
    protected abstract void showAd(final ViewGroup adContainer);

    /**
     * This method is called to determine whether the ad requires an internet connection.
     *
     * @return if the ad requires an internet connection
     */
    public abstract boolean requiresConnection();

    /**
     * This method is called to determine the type of the advertisement.
     *
     * @return the ad-type
     */
    public abstract int getAdType();

    /**
     * From this method the ad provider is able to clean up resources and kill all view instances it might have
     * created.
     */
    public abstract void destroy();

    /**
     * Pauses the ad, which allows the ad providers to control the view's behaviour.
     */
    public abstract void pause();

    /**
     * Resumes the ad, which allows the ad providers to control the view's behaviour.
     */
    public abstract void resume();

    /**
     * Use this method to retrieve the Google DoubleClick ad unit id as defined when this AdProvider instance was
     * created.
     *
     * @return the google doubleclick ad unit id
     */
    public String getAdUnitId()
    {
        return adUnitId;
    }

    /**
     * This method is important to set the callback listener for that Ad Provider. This callback is used to inform the
     * calling activity about success or failure.
     *
     * @param callback the callback-listener that needs to be executed
     */
    public void setCallback(final AdProviderCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Call this method to inform the calling activity about a successfully loaded ad.
     */
    protected void notifySuccess()
    {
        // A callback must have been set through setCallback before this runs, because it is called
        // without a null check.
        callback.onSuccess();
    }

    /**
     * Call this method to inform the calling activity about a failed ad attempt.
     */
    protected void notifyFailure()
    {
        callback.onFailure();
    }

    /**
     * Call this method to safely remove a view from it's current parent-container.
     *
     * @param view the view that should be removed from its parent container
     */
    protected void removeViewSafely(final View view)
    {
        // Only a view attached to a ViewGroup is removed. A null view, a detached view or a parent
        // of another type is ignored.
        if ((view != null) && (view.getParent() != null) && (view.getParent() instanceof ViewGroup))
        {
            // The removal runs later on the view's queue and reads the parent again at that
            // moment.
            view.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (view.getParent() instanceof ViewGroup)
                    {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                }
            });
        }
    }
}
