/*
 * Looks up the Google Play advertising ID, hands it to the listener if one was given, and stores
 * it as the Webservice device token. Run it off the main thread, since the lookup blocks.
 */
package com.dradatro.android.common.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dradatro.android.webservice.Webservice;

public class AdvertisingIdFetcher implements Runnable
{
    private Context context;
    private OnAdvertisingIdListener listener;

    @Deprecated
    public AdvertisingIdFetcher(Context context, String baseURL)
    {
        // No listener is set here, so run only updates the device token.
        this.setup(context, null);
    }

    private final void setup(Context context, OnAdvertisingIdListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        String advertisingId = null;

        try
        {
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // On any failure advertisingId stays null, and null is still passed to the listener and to
        // setDeviceToken.
        if (listener != null)
        {
            listener.onAdvertisingIdReceived(advertisingId);
        }

        Webservice.setDeviceToken(advertisingId);
    }

    /**
     * Handler interface for received AdvertisingIDs.
     */
    public interface OnAdvertisingIdListener
    {
        void onAdvertisingIdReceived(String adid);
    }
}
