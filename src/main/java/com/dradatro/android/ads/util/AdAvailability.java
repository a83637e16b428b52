/*
 * Answers false unless an active network exists and is connected.
 */
package com.dradatro.android.ads.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether an ad that needs a connection can be requested now.
 */
public class AdAvailability {

    public static boolean isAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and that case counts as no connection.
        if (connectivityManager == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when there is no default network, so both that case
        // and an unconnected network yield false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
