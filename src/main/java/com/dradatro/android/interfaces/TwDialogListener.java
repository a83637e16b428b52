package com.dradatro.android.interfaces;

/**
 * Hears how the Twitter authorisation ended.
 */
public interface TwDialogListener {

    void onComplete(String value);

    void onError(boolean cancelled, String message);
}
