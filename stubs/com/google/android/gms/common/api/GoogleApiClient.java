// Stand-in for Google Play services' GoogleApiClient (Play services can't be had here): connect()
// always succeeds, telling the connection callbacks on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Never fails to connect and never reports a suspension, unlike the library client, whose
 * connection can fail or be suspended.
 */
public class GoogleApiClient {
    private final List<ConnectionCallbacks> connectionCallbacks;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(new Bundle());
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
        }

        /**
         * The API and its options are dropped; the library client connects to each added API.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * The listener is dropped, so it is never told anything, unlike the library, which calls
         * it when connecting fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(connectionCallbacks);
        }
    }
}
