// Stand-in for Google Play services' DoubleClick PublisherAdRequest: the targeting of an ad request,
// kept but sent nowhere (the ad service can't be had here).
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps every targeting value only as a string in a map, which toString prints; the library's
 * request keeps the given date and location objects.
 */
public final class PublisherAdRequest {
    private final Map<String, String> targeting;

    private PublisherAdRequest(Map<String, String> targeting) {
        this.targeting = targeting;
    }

    @Override
    public String toString() {
        return targeting.toString();
    }

    public static final class Builder {
        private final Map<String, String> targeting = new LinkedHashMap<String, String>();

        public Builder setBirthday(Date birthday) {
            targeting.put("birthday", String.valueOf(birthday));
            return this;
        }

        public Builder setGender(int gender) {
            targeting.put("gender", String.valueOf(gender));
            return this;
        }

        public Builder setLocation(Location location) {
            targeting.put("location", String.valueOf(location));
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            targeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new LinkedHashMap<String, String>(targeting));
        }
    }
}
