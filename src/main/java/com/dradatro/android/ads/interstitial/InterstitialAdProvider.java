package com.dradatro.android.ads.interstitial;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.dradatro.android.ads.manager.AdEventCallbacks;
import com.dradatro.android.ads.provider.interstitial.InterstitialAdBase;

import java.util.Date;

/**
 * This class provides functionality to show Google DoubleClick Interstitial ads
 */
public class InterstitialAdProvider extends InterstitialAdBase
{
    /** the real interstitialAd view interacting with the DoubleClick SDK */
    private PublisherInterstitialAd interstitialAd;
    /** the users birthday that is used for DoubleClick targeting */
    private Date birthday = null;
    /** the users gender that is used for DoubleClick targeting */
    private String gender;
    /** the users age that is used for DoubleClick targeting */
    private int age;
    /** the users location that is used for DoubleClick targeting */
    private Location location = null;
    /**
     * the app version that is sent as custom targeting
     */
    private String appVersion = null;

    /**
     * default constructor for that AdProvider
     *
     * @param adUnitId the DoubleClick Ad unit id, necessary to be identified by the Ad server
     */
    public InterstitialAdProvider(final String adUnitId)
    {
        super(adUnitId);
    }

    /**
     * Helper method to map the internal gender-string to Google DoubleClicks genders (enum)
     *
     * @param gender the gender as used internally
     * @return the numeric gender code as used by Google
     */
    private int getGenderCode(final String gender)
    {
        int genderCode = AdRequest.GENDER_UNKNOWN;
        if ("m".equalsIgnoreCase(gender))
        {
            genderCode = AdRequest.GENDER_MALE;
        }
        else if ("f".equalsIgnoreCase(gender))
        {
            genderCode = AdRequest.GENDER_FEMALE;
        }
        return genderCode;
    }

    /**
     * Helper method to map the internal gender-string to Google DoubleClicks gender text
     *
     * @param gender the gender as used internally
     * @return the gender text - either 'male, or female'
     */
    private String getGenderName(final String gender)
    {
        String genderName = null;
        if ("m".equalsIgnoreCase(gender))
        {
            genderName = "male";
        }
        else if ("f".equalsIgnoreCase(gender))
        {
            genderName = "female";
        }
        return genderName;
    }

    /**
     * internal helper methods that actually loads the ad. Uses the DoubleClick SDK.
     *
     * @param activity the currently visible activity
     * @param listener the callback listener which is executed when the events occur
     */
    @Override
    protected void loadAd(final Activity activity, final AdEventCallbacks.Listener listener)
    {
        // Any exception while creating or loading is only logged, and the listener is not called
        // in that case.
        try
        {
            // Each load replaces any earlier ad object, so show() only ever shows the most recent
            // one.
            interstitialAd = new PublisherInterstitialAd(activity);
            interstitialAd.setAdUnitId(getAdUnitId());

            // The listener is set before loadAd, so load and failure events of this request reach
            // it.
            interstitialAd.setAdListener(
                    new AdListener()
                    {
                        @Override
                        public void onAdLoaded()
                        {
                            super.onAdLoaded();
                            // The provider itself is passed on, so the listener can later call
                            // show() on it.
                            listener.onLoaded(InterstitialAdProvider.this);
                        }

                        @Override
                        public void onAdFailedToLoad(final int errorCode)
                        {
                            super.onAdFailedToLoad(errorCode);
                            // The code is reported both raw and as text, e.g. ERROR_CODE_NO_FILL
                            // gives "could not load DfpInterstitialAd: <code>: No fill".
                            final String errorMessage = errorMessage(errorCode);
                            listener.onFailed(errorCode, errorMessage,
                                    new Exception("could not load DfpInterstitialAd: " + errorCode + ": " + errorMessage));
                        }

                        @Override
                        public void onAdClosed()
                        {
                            // Closing is forwarded with no provider or error details.
                            listener.onClosed();
                        }

                        private String errorMessage(final int errorCode)
                        {
                            String result;
                            switch (errorCode)
                            {
                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                    result = "Internal error";
                                    break;
                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                    result = "Invalid request";
                                    break;
                                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                    result = "Network Error";
                                    break;
                                case AdRequest.ERROR_CODE_NO_FILL:
                                    result = "No fill";
                                    break;
                                // Codes not listed above, including any future SDK codes, become
                                // "Unknown error".
                                default:
                                    result = "Unknown error";
                            }
                            return result;
                        }
                    });

            final PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();

            // Age is sent only together with a birthday.
            if (birthday != null)
            {
                requestBuilder.setBirthday(birthday);
                requestBuilder.addCustomTargeting("Age", String.valueOf(age));
            }

            if (gender != null)
            {
                final int genderCode = getGenderCode(gender);
                requestBuilder.setGender(genderCode);
                // "Sex" targeting is added only for "m" or "f". Any other value is still passed to
                // setGender as unknown.
                if (genderCode != AdRequest.GENDER_UNKNOWN)
                {
                    final String slaveginErDrecks = getGenderName(gender);
                    requestBuilder.addCustomTargeting("Sex", slaveginErDrecks);
                }
            }

            if (location != null)
            {
                requestBuilder.setLocation(location);
            }

            // This checks at run time whether the mediation adapter class is on the classpath.
            // Absence gives "false" rather than an error.
            boolean supportsFBAN;
            try
            {
                Class.forName("com.google.ads.mediation.facebook.FacebookAdapter");
                supportsFBAN = true;
            }
            catch (ClassNotFoundException e)
            {
                supportsFBAN = false;
            }

            if (appVersion != null)
            {
                requestBuilder.addCustomTargeting("AppVersion", appVersion);
            }

            requestBuilder.addCustomTargeting("SupportsFBAN", String.valueOf(supportsFBAN));
            requestBuilder.addCustomTargeting("SupportsiAd", String.valueOf(false));

            final PublisherAdRequest request = requestBuilder.build();
            interstitialAd.loadAd(request);
        }
        catch (Exception e)
        {
            Log.e(tag, "advertiseInternally", e);
        }
    }

    @Override
    public boolean requiresConnection()
    {
        return false;
    }

    @Override
    public int getAdType()
    {
        return 8;
    }

    @Override
    public void show()
    {
        // Does nothing, and raises no callback, when no ad was created or it has not finished
        // loading.
        if ((interstitialAd != null) && interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
    }
}
