/*
 * Mutable holder for the values that AdjustTracker sends as Adjust callback parameters with each
 * event. AdjustTracker.createCustomData fills it from user settings and device info, and
 * addCallbackParameters reads it back through the getters. Some setters normalise their input: the
 * app version is cut at '@', an empty uidt becomes null, and the timezone offset is computed from
 * the default time zone rather than passed in.
 */
package com.dradatro.android.common.util.tracking;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AdjustCustomData {

    public int trackingType;
    /**
     * Fixed at "1.0" with no setter; it is sent as the "cv" parameter.
     */
    public String clientVersion = "1.0";
    public String uidt;
    public String timezoneOffset;
    public boolean pro;
    /**
     * Boxed so that null can mean unknown; when null, the "php" parameter is left out of the
     * event.
     */
    public Boolean premium;
    public String deviceName;
    /**
     * Holds the device class code from AdjustTracker.getConnectionType: 9, 2, 1 or 0.
     */
    public int deviceClassId;
    public String appVersion;
    /**
     * Has no setter, so callers assign the public field directly; it must be non-null for
     * InAppPurchase events.
     */
    public String inAppPurchase;
    public String premiumTrigger;
    /**
     * Together with currency, used only as the event revenue for "InAppPurchase" events.
     */
    public double revenue;
    public String currency;
    public String utmSource;
    public String utmMedium;
    public String utmCampaign;
    public String utmContent;
    public String utmTerm;

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * For example, "2.3.1@abc" becomes "2.3.1", and a value without '@' is kept whole; a null
     * argument throws NullPointerException.
     */
    public void setAppVersion(String appVersion) {
        // drop everything from the first '@' on
        int cut = (appVersion.indexOf('@') == -1) ? appVersion.length() : appVersion.indexOf('@');
        this.appVersion = appVersion.substring(0, cut);
    }

    public void setTrackingType(int trackingType) {
        this.trackingType = trackingType;
    }

    public String getUidt() {
        return uidt;
    }

    /**
     * An empty string is stored as null; a null argument throws NullPointerException from equals.
     */
    public void setUidt(String uidt) {
        if (uidt.equals("")) {
            this.uidt = null;
        } else {
            this.uidt = uidt;
        }
    }

    public String getTimezoneOffset() {
        return timezoneOffset;
    }

    /**
     * Uses the raw offset, so daylight saving is ignored, and the hours are truncated, so the
     * minutes always print as "00". For +5.5 h the result is "+05:00". For -3 h, the pattern %03d
     * prints -3 as "-03" with an empty prefix, giving "-03:00".
     */
    public void updateTimezoneOffset() {
        TimeZone tz = Calendar.getInstance().getTimeZone();
        int tzInMs = tz.getRawOffset();

        String format;
        if (tzInMs >= 0) {
            format = "%s%02d:00";
        } else {
            format = "%s%03d:00";
        }
        this.timezoneOffset = String.format(format,
                (tzInMs < 0) ? "" : "+",
                TimeUnit.HOURS.convert(tzInMs, TimeUnit.MILLISECONDS));
    }

    public boolean isPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public Boolean getPremium() {
        return premium;
    }

    public void setPremium(Boolean premium) {
        this.premium = premium;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceClassId() {
        return deviceClassId;
    }

    public void setDeviceClassId(int deviceClassId) {
        this.deviceClassId = deviceClassId;
    }

    public String getInAppPurchase() {
        return inAppPurchase;
    }

    public String getPremiumTrigger() {
        return premiumTrigger;
    }

    public void setPremiumTrigger(String premiumTrigger) {
        this.premiumTrigger = premiumTrigger;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getUtmSource() {
        return utmSource;
    }

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public String getUtmMedium() {
        return utmMedium;
    }

    public void setUtmMedium(String utmMedium) {
        this.utmMedium = utmMedium;
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    public String getUtmContent() {
        return utmContent;
    }

    public void setUtmContent(String utmContent) {
        this.utmContent = utmContent;
    }

    public String getUtmTerm() {
        return utmTerm;
    }

    public void setUtmTerm(String utmTerm) {
        this.utmTerm = utmTerm;
    }
}
