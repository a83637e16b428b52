package com.dradatro.android.ads.banner;

import android.location.Location;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.dradatro.android.ads.base.BaseAdProvider;

import java.util.Date;

/**
 * This class provides functionality to show embedded Google DoubleClick ads
 */
public class BannerAdProvider extends BaseAdProvider
{
    /**
     * The portrait banner size
     */
    public static final AdSize PORTRAIT_SIZE = new AdSize(320, 480);
    /**
     * The landscape banner size
     */
    public static final AdSize LANDSCAPE_SIZE = new AdSize(480, 320);

    /**
     * the real ad view interacting with the DoubleClick SDK
     */
    private PublisherAdView adView;

    /**
     * the ad sizes that should be used for that view
     */
    private AdSize[] adSizes = defaultAdSizes();

    /**
     * the users birthday that is used for DoubleClick targeting
     */
    private Date birthday = null;

    /**
     * the users gender that is used for DoubleClick targeting
     */
    private String gender;

    /**
     * the users age that is used for DoubleClick targeting
     */
    private int age;

    /**
     * the users location that is used for DoubleClick targeting
     */
    private Location location = null;

    /**
     * the app version that is sent as custom targeting
     */
    private String appVersion;

    /**
     * default constructor for that AdProvider
     *
     * @param adUnitId the DoubleClick Ad unit id, necessary to be identified by the Ad server
     */
    public BannerAdProvider(final String adUnitId)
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
        // Only "m" or "f" are mapped, with case ignored. Any other value, including null, gives
        // GENDER_UNKNOWN.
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
        // Returns null for anything but "m" or "f". Callers only use it once the gender code is
        // known.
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
     * internal helper methods that actually loads the ad. Uses the DoubleClick SDK. The banner-ads types are defined
     * internally via the adSizes member field.
     *
     * @param adContainer the root-container for the ad-component.
     */
    @Override
    protected void showAd(final ViewGroup adContainer)
    {
        // The view is built in a posted runnable, so showAd returns before it exists, and adView
        // may still be null right after display().
        adContainer.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Each run creates a fresh view and overwrites adView with it.
                    adView = new PublisherAdView(adContainer.getContext());
                    adView.setAdUnitId(getAdUnitId());
                    adView.setAdSizes(adSizes);

                    adContainer.addView(adView);

                    final PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();

                    // Age is sent only together with a birthday. Without a birthday, age is not
                    // sent at all.
                    if (birthday != null)
                    {
                        requestBuilder.setBirthday(birthday);
                        requestBuilder.addCustomTargeting("Age", String.valueOf(age));
                    }

                    if (gender != null)
                    {
                        final int genderCode = getGenderCode(gender);
                        requestBuilder.setGender(genderCode);
                        // setGender always receives the code, but "Sex" targeting is added only
                        // for a known gender.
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

                    // This checks at run time whether the mediation adapter class is on the
                    // classpath. Its absence is expected and gives false, not an error.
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

                    if( appVersion != null ) {
                        requestBuilder.addCustomTargeting("AppVersion", appVersion);
                    }

                    // Targeting values are strings, so the flags go out as "true" or "false".
                    // "SupportsiAd" is always "false".
                    requestBuilder.addCustomTargeting("SupportsFBAN", String.valueOf(supportsFBAN));
                    requestBuilder.addCustomTargeting("SupportsiAd", String.valueOf(false));
                    final PublisherAdRequest request = requestBuilder.build();
                    adView.loadAd(request);
                }
                catch (Exception e)
                {
                    // Any exception while building or loading is only logged. Neither
                    // notifySuccess nor notifyFailure is called here.
                    Log.e(tag, "advertiseInternally", e);
                }
            }
        });
    }

    /**
     * Small setter method to set the ad size for the banner that should be shown. You can pass null or an empty array
     * in here and then {@link com.google.android.gms.ads.AdSize#BANNER} is used (so that you will have a default
     * implementation).
     * <p/>
     * Use {@link #PORTRAIT_SIZE} or {@link #LANDSCAPE_SIZE} or {@link com.google.android.gms.ads.AdSize#BANNER} to
     * figure out which sizes of banners you will be able to display.
     *
     * @param adSizes the ad sizes for that particular instance
     */
    public void setAdSizes(final AdSize... adSizes)
    {
        // Null or an empty array falls back to a new {BANNER} array. A non-empty array is stored
        // by reference as passed.
        if ((adSizes == null) || (adSizes.length == 0))
        {
            this.adSizes = defaultAdSizes();
        }
        else
        {
            this.adSizes = adSizes;
        }
    }

    /**
     * returns the default ad sizes that is necessary when the caller did not set the custom ad sizes via
     * {@link #setAdSizes(com.google.android.gms.ads.AdSize...)} method. This is needed when the caller simply passes
     * in null.
     *
     * @return the default ad size
     */
    private AdSize[] defaultAdSizes()
    {
        // A new array is returned on each call, so no two providers share one default array.
        return new AdSize[]{AdSize.BANNER};
    }

    @Override
    protected void notifyFailure()
    {
        // The view removal is queued and adView is cleared before the callback runs, so later
        // pause, resume and destroy calls see null.
        removeViewSafely(adView);
        adView = null;
        super.notifyFailure();
    }

    @Override
    public void destroy()
    {
        // Does nothing when no view exists. Because adView is cleared here, a second call is also
        // a no-op.
        if (adView != null)
        {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void pause()
    {
        if (adView != null)
        {
            adView.pause();
        }
    }

    @Override
    public void resume()
    {
        if (adView != null)
        {
            adView.resume();
        }
    }

    @Override
    public int getAdType()
    {
        return 8;
    }

    @Override
    public boolean requiresConnection()
    {
        // Because this is always true, display() checks AdAvailability before every banner
        // request.
        return true;
    }
}
