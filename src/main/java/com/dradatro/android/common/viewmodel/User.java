/*
 * Holds the account's values as SettingsInitializer fields; each is read lazily from the default
 * shared preferences, and every set writes it back and tells its observers. setUserData copies the
 * non-null parts of a server answer into these fields. The query methods derive login state,
 * provider, age and units from the stored codes. resetUser returns the listed fields to their
 * defaults and removes them from storage. Because every set stores at once, no separate save step
 * is needed.
 */
package com.dradatro.android.common.viewmodel;

import com.dradatro.android.common.util.settings.SettingsInitializer;
import com.dradatro.android.webservice.Webservice;

import java.util.Calendar;
import java.util.TimeZone;

import at.dradatro.server.comm.resources.data.user.UserData;

/**
 * The user of the app's account, kept between starts. Login types: 1 e-mail, 2 Facebook,
 * 3 Google, 4 skipped, 5 Docomo; -1 none. Units: distance 1 metric, 2 imperial; weight 0 kg,
 * 1 lb.
 */
public class User {

    /** -1: no user. */
    public final SettingsInitializer<Long> id = new SettingsInitializer<Long>(Long.class, "userId", -1L);
    /**
     * Defaults to "" rather than null, unlike the other text fields, so callers get a non-null
     * string before one is stored.
     */
    public final SettingsInitializer<String> uidt = new SettingsInitializer<String>(String.class, "uidt", "");
    public final SettingsInitializer<String> email = new SettingsInitializer<String>(String.class, "email", null);
    /**
     * Stored as given in the default shared preferences; resetUser removes it.
     */
    public final SettingsInitializer<String> password = new SettingsInitializer<String>(String.class, "password", null);
    /**
     * Default -1 means no login type; getLoginProvider and the is...Login checks compare against
     * the codes listed for the class.
     */
    public final SettingsInitializer<Integer> loginType = new SettingsInitializer<Integer>(Integer.class, "loginType", -1);
    public final SettingsInitializer<Long> loginDate = new SettingsInitializer<Long>(Long.class, "loginDate", 0L);
    public final SettingsInitializer<Long> createdAt = new SettingsInitializer<Long>(Long.class, "createdAt", 0L);
    public final SettingsInitializer<String> fbAccessToken = new SettingsInitializer<String>(String.class, "fbAccessToken", null);
    public final SettingsInitializer<Long> fbAccessTokenExpirationTime = new SettingsInitializer<Long>(Long.class, "fbAccessTokenExpirationTime", 0L);
    public final SettingsInitializer<Boolean> agbAccepted = new SettingsInitializer<Boolean>(Boolean.class, "agbAccepted", false);
    public final SettingsInitializer<String> firstName = new SettingsInitializer<String>(String.class, "firstName", null);
    public final SettingsInitializer<String> lastName = new SettingsInitializer<String>(String.class, "lastName", null);
    public final SettingsInitializer<String> gender = new SettingsInitializer<String>(String.class, "gender", null);
    /**
     * Null until a birthday is set; setBirthday and setUserData set hasBirthday together with it.
     */
    public final SettingsInitializer<Calendar> birthday = new SettingsInitializer<Calendar>(Calendar.class, "birthday", null);
    public final SettingsInitializer<Boolean> hasBirthday = new SettingsInitializer<Boolean>(Boolean.class, "hasBirthday", false);
    public final SettingsInitializer<String> countryCode = new SettingsInitializer<String>(String.class, "countryCode", null);
    /**
     * "basic" until setUserData brings another status from the server.
     */
    public final SettingsInitializer<String> membershipStatus = new SettingsInitializer<String>(String.class, "membershipStatus", "basic");
    public final SettingsInitializer<String> avatarUrl = new SettingsInitializer<String>(String.class, "avatarUrl", null);
    public final SettingsInitializer<Float> height = new SettingsInitializer<Float>(Float.class, "height", 1.8f);
    public final SettingsInitializer<Float> weight = new SettingsInitializer<Float>(Float.class, "weight", 75f);
    public final SettingsInitializer<Integer> activityLevel = new SettingsInitializer<Integer>(Integer.class, "activityLevel", 0);
    /**
     * The three isDefault flags start true and are rewritten by setUserData only when the matching
     * value arrives.
     */
    public final SettingsInitializer<Boolean> isDefaultHeight = new SettingsInitializer<Boolean>(Boolean.class, "isDefaultHeight", true);
    public final SettingsInitializer<Boolean> isDefaultWeight = new SettingsInitializer<Boolean>(Boolean.class, "isDefaultWeight", true);
    public final SettingsInitializer<Boolean> isDefaultActivityLevel = new SettingsInitializer<Boolean>(Boolean.class, "isDefaultActivityLevel", true);
    /** Key of the units preference of the settings screen. */
    public final SettingsInitializer<Integer> unitSystemDistance = new SettingsInitializer<Integer>(Integer.class, "Units", 1);
    public final SettingsInitializer<Integer> unitSystemWeight = new SettingsInitializer<Integer>(Integer.class, "UnitsWeight", 0);
    public final SettingsInitializer<Integer> unitSystemTemperature = new SettingsInitializer<Integer>(Integer.class, "UnitsTemperature", 0);
    /**
     * Both timestamps start at 0, and resetUser clears them with the rest of the account.
     */
    public final SettingsInitializer<Long> gamificationLastUpdatedAt = new SettingsInitializer<Long>(Long.class, "gamificationLastUpdatedAt", 0L);
    public final SettingsInitializer<Long> sessionsLastUpdatedAt = new SettingsInitializer<Long>(Long.class, "sessionsLastUpdatedAt", 0L);
    /**
     * The connection flags default to false, setUserData does not touch them, and resetUser
     * returns them to false.
     */
    public final SettingsInitializer<Boolean> isDocomoConnected = new SettingsInitializer<Boolean>(Boolean.class, "isDocomoConnected", false);
    public final SettingsInitializer<Integer> docomoContractStatus = new SettingsInitializer<Integer>(Integer.class, "docomoContractStatus", 0);
    public final SettingsInitializer<Boolean> isMyFitnessPalConnected = new SettingsInitializer<Boolean>(Boolean.class, "isMyFitnessPalConnected", false);
    public final SettingsInitializer<Boolean> isJawboneConnected = new SettingsInitializer<Boolean>(Boolean.class, "isJawboneConnected", false);
    public final SettingsInitializer<Boolean> isGoogleFitApiConnected = new SettingsInitializer<Boolean>(Boolean.class, "isGoogleFitApiConnected", false);
    public final SettingsInitializer<Boolean> isGoogleDradatroConnected = new SettingsInitializer<Boolean>(Boolean.class, "isGoogleDradatroConnected", false);

    /**
     * Created with the user and not part of resetUser, so its values stay across logout.
     */
    private final TrackingViewModel trackingViewModel = new TrackingViewModel();

    public boolean isUserLoggedIn() {
        // Only the default -1 counts as logged out; any other id, including 0, counts as logged
        // in.
        return id.get() != -1L;
    }

    /** The provider of the stored login type; null for none and for a skipped login. */
    public Webservice.LoginV2Provider getLoginProvider() {
        // Code 4 (skipped), -1 and any unknown code fall to default and give null, so callers must
        // treat null as no provider.
        switch (loginType.get()) {
            case 1:
                return Webservice.LoginV2Provider.Dradatro;
            case 2:
                return Webservice.LoginV2Provider.Facebook;
            case 3:
                return Webservice.LoginV2Provider.Google;
            case 5:
                return Webservice.LoginV2Provider.Docomo;
            default:
                return null;
        }
    }

    public boolean isDradatroLogin() {
        return loginType.get() == 1;
    }

    public boolean isFacebookLogin() {
        return loginType.get() == 2;
    }

    public boolean isGoogleLogin() {
        return loginType.get() == 3;
    }

    public boolean isDocomoLogin() {
        return loginType.get() == 5;
    }

    /** Null and "" both mean no token. */
    public boolean hasFacebookAccessToken() {
        String token = fbAccessToken.get();
        return token != null && token.length() > 0;
    }

    /** The user has the credentials of the app's own account (e-mail and password). */
    public boolean hasDradatroToken() {
        String secret = password.get();
        // The email only has to be non-null, so an empty one passes; the password must be
        // non-empty.
        return email.get() != null && secret != null && secret.length() > 0;
    }

    public void setBirthday(long timeInMillis) {
        // Uses the default time zone and locale; the millis are kept as given.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // birthday is set and announced before hasBirthday turns true, so the birthday's observers
        // still see the old flag.
        birthday.set(calendar);
        hasBirthday.set(true);
    }

    /**
     * Takes over what the server knows of the user; what it leaves out stays as it is. The reverse
     * of the user data the app sends (WebserviceRequests.toUserData): the birthday comes back
     * without the time-zone shift, unit 1 is imperial.
     */
    public void setUserData(UserData userData) {
        // A missing answer changes nothing; in the same way, each null field below leaves its
        // setting untouched.
        if (userData == null) {
            return;
        }
        if (userData.getId() != null) {
            // getId() is boxed; longValue turns it into the Long this setting holds.
            id.set(userData.getId().longValue());
        }
        if (userData.getUidt() != null) {
            uidt.set(userData.getUidt());
        }
        if (userData.getBirthday() != null) {
            long shifted = userData.getBirthday();
            // Removes the local offset at that instant: in a zone two hours ahead, getOffset gives
            // 7200000 ms, which is subtracted before storing.
            setBirthday(shifted - TimeZone.getDefault().getOffset(shifted));
        }
        if (userData.getCountryCode() != null) {
            countryCode.set(userData.getCountryCode());
        }
        if (userData.getFirstName() != null) {
            firstName.set(userData.getFirstName());
        }
        if (userData.getLastName() != null) {
            lastName.set(userData.getLastName());
        }
        if (userData.getGender() != null) {
            gender.set(userData.getGender());
        }
        if (userData.getMembershipStatus() != null) {
            membershipStatus.set(userData.getMembershipStatus());
        }
        if (userData.getUnit() != null) {
            // Server 1 becomes local 2 (imperial); any other server value, e.g. 0, becomes local 1
            // (metric).
            unitSystemDistance.set(userData.getUnit() == 1 ? 2 : 1);
        }
        if (userData.getTemperatureUnit() != null) {
            // The server's temperature and weight unit codes are taken over unchanged, unlike the
            // distance unit.
            unitSystemTemperature.set(userData.getTemperatureUnit().intValue());
        }
        if (userData.getWeightUnit() != null) {
            unitSystemWeight.set(userData.getWeightUnit().intValue());
        }
        if (userData.getHeight() != null) {
            height.set(userData.getHeight());
            // The flag follows only when the height arrives; a missing flag counts as false, so
            // the height is then marked as not default.
            isDefaultHeight.set(userData.getIsDefaultHeight() != null && userData.getIsDefaultHeight());
        }
        if (userData.getWeight() != null) {
            weight.set(userData.getWeight());
            isDefaultWeight.set(userData.getIsDefaultWeight() != null && userData.getIsDefaultWeight());
        }
        if (userData.getActivityLevel() != null) {
            activityLevel.set(userData.getActivityLevel());
            isDefaultActivityLevel.set(userData.getIsDefaultActivityLevel() != null && userData.getIsDefaultActivityLevel());
        }
        if (userData.getAgbAccepted() != null) {
            agbAccepted.set(userData.getAgbAccepted());
        }
        if (userData.getAvatarUrl() != null) {
            avatarUrl.set(userData.getAvatarUrl());
        }
    }

    /** A birthday that lies in the past. */
    public boolean hasValidBirthday() {
        Calendar date = birthday.get();
        // Strictly before now; a birthday at this instant or later, or none at all, is not valid.
        return date != null && date.before(Calendar.getInstance());
    }

    /** Full years since the birthday; -1 without a birthday. */
    public int getAge() {
        Calendar date = birthday.get();
        if (date == null) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        // Takes the year difference and lowers it by one while this year's birthday is still
        // ahead: for a birthday on the 20th with today the 10th of that month, the difference
        // drops by one.
        int age = now.get(Calendar.YEAR) - date.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < date.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < date.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public boolean isMetric() {
        // Only 1 is metric, so 2 (imperial) and any other stored code give false.
        return unitSystemDistance.get() == 1;
    }

    public void setUnitSystemDistance(int unitSystem) {
        // Stores the code as given, without checking that it is 1 or 2.
        unitSystemDistance.set(unitSystem);
    }

    public boolean isKilogram() {
        // Only 0 is kilograms; 1 (pounds) and any other code give false.
        return unitSystemWeight.get() == 0;
    }

    public int getUnitSystemWeight() {
        return unitSystemWeight.get();
    }

    public void setUnitSystemWeight(int unitSystem) {
        unitSystemWeight.set(unitSystem);
    }

    public int getUnitSystemTemperature() {
        return unitSystemTemperature.get();
    }

    public TrackingViewModel getTrackingViewModel() {
        return trackingViewModel;
    }

    /**
     * Called once the user is in step with the server. Every value is stored as it is set, so
     * nothing is left to write.
     */
    public void setClean() {
    }

    /** Logout: every value back to its default, also in storage. */
    public void resetUser() {
        // Lists all 35 account fields; a field left out of this list keeps its value after logout.
        // id comes first, so observers of id are told before the other fields are reset.
        SettingsInitializer<?>[] all = {id, uidt, email, password, loginType, loginDate, createdAt, fbAccessToken,
                fbAccessTokenExpirationTime, agbAccepted, firstName, lastName, gender, birthday, hasBirthday, countryCode,
                membershipStatus, avatarUrl, height, weight, activityLevel, isDefaultHeight, isDefaultWeight,
                isDefaultActivityLevel, unitSystemDistance, unitSystemWeight, unitSystemTemperature,
                gamificationLastUpdatedAt, sessionsLastUpdatedAt, isDocomoConnected, docomoContractStatus, isMyFitnessPalConnected,
                isJawboneConnected, isGoogleFitApiConnected, isGoogleDradatroConnected};
        for (SettingsInitializer<?> setting : all) {
            // true also removes each key from storage, so the next read falls back to the field's
            // default.
            setting.restoreDefaultValue(true);
        }
    }
}
