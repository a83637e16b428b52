package com.dradatro.android.interfaces;

/**
 * Hears how a Facebook login ended: the token and its expiry (epoch ms), or whether the user
 * cancelled and what went wrong.
 */
public interface FacebookLoginListener {

    void onLoginSucceeded(String token, long expiration);

    void onLoginFailed(boolean cancelled, Exception e);
}
