// Stand-in for the Compuware UEM mobile agent (the monitoring service can't be had here): writes
// what it is told to the Android log and never throws.
package com.compuware.apm.uem.mobile.android;

import android.content.Context;
import android.util.Log;

import java.security.KeyStore;

public final class CompuwareUEM {
    static final String TAG = "CompuwareUEM";

    private CompuwareUEM() {
    }

    public static void startup(Context context, String applicationKey, String reportUrl, boolean withCertificateValidation, KeyStore keyStore) {
        record("startup " + applicationKey + " " + reportUrl);
    }

    public static void enableCrashReporting(boolean enabled) {
        record("crashReporting " + enabled);
    }

    public static void flushEvents() {
        record("flush");
    }

    public static void shutdown() {
        record("shutdown");
    }

    public static void reportError(String name, Throwable error) {
        record("error " + name + ": " + error);
    }

    static void record(String event) {
        Log.v(TAG, event);
    }
}
