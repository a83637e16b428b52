/*
 * Carries the locale data of a provider login as five values, each stored unchanged by its setter
 * and null until set; none has a getter.
 */
package at.dradatro.server.comm.resources.data.auth.v2;

/**
 * The user's locale data sent with a provider login.
 */
public class LoginV2RequestMe {

    private String countryCode;
    private String locale;
    private String timeZone;
    /**
     * Boxed Boolean, so null (never set) is kept apart from an explicit false.
     */
    private Boolean agbAccepted;
    /**
     * Kept as a String; no date format is checked here.
     */
    private String birthday;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setAgbAccepted(Boolean agbAccepted) {
        this.agbAccepted = agbAccepted;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
