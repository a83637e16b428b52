package com.dradatro.android.interfaces;

import android.app.Activity;

/**
 * The user's Twitter account as the app uses it: authorise, post a status, forget the token.
 */
public interface TwitterAppInterface {

    boolean hasAccessToken();

    void resetAccessToken();

    void setListener(TwDialogListener listener);

    void authorize(Activity activity);

    void updateStatus(String status) throws Exception;
}
