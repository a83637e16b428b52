// Stand-in for the MyFitnessPal SDK (MyFitnessPal can't be had here): every authorisation completes
// with an access token it makes, told to the listener on the main thread.
package com.myfitnesspal.android.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.UUID;

public class MyFitnessPal {
    private final String clientId;

    public MyFitnessPal(String clientId) {
        this.clientId = clientId;
    }

    public void authorize(Fragment fragment, int requestCode, Scope scope, ResponseType responseType, final MfpAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("access_token", "standin-mfp-" + clientId + "-" + UUID.randomUUID());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }
}
