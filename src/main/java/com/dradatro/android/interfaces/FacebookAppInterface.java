package com.dradatro.android.interfaces;

/**
 * What the Facebook wrapper needs from the app: where a new login's token goes, what follows a
 * login, where request errors are reported, and how Graph answers are parsed.
 */
public interface FacebookAppInterface {

    void onLoginSuceeded(String token, long expiration);

    void enableAutoSharing();

    void reportFacebookAppRequestPermissionExceiption(Exception exception);

    <T> T toJson(String json, Class<T> type);
}
