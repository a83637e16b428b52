// Stand-in for the Adjust SDK's AdjustReferrerReceiver: logs the install referrer it is given.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("Adjust", "referrer " + (intent == null ? null : intent.getStringExtra("referrer")));
    }
}
