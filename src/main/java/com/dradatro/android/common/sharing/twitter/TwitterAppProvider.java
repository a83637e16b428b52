package com.dradatro.android.common.sharing.twitter;

import android.content.Context;

import com.dradatro.android.interfaces.TwitterAppInterface;

import twitter.TwitterSignIn;

/**
 * Hands out the one Twitter account of the app (sign-in state, status updates).
 */
public class TwitterAppProvider {

    private static TwitterAppInterface twitterApp;

    public static synchronized TwitterAppInterface getInstance(Context context) {
        if (twitterApp == null) {
            twitterApp = new TwitterSignIn(context.getApplicationContext());
        }
        return twitterApp;
    }
}
