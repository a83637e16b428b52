package com.dradatro.android.interfaces;

import android.content.Context;

import com.squareup.okhttp.Request;

import java.security.KeyStore;

/**
 * What CompuwareInterceptor asks of its monitoring helper: start and stop the agent, open and close
 * nested actions, report values and errors, and tag a request with the current action.
 */
public interface CompuwareHelperInterface
{
    Request requestInterception(Request request, String url);

    void startup(Context context, String applicationKey, String reportURL, boolean includeCrashReporting, KeyStore keyStore);

    void enableCrashReporting(boolean crashReporting);

    void shutdown();

    void beforeInvocation(String typedString);

    void afterInvocation(String typedString);

    void reportError(String name, Throwable error);

    void reportValue(String key, Object value);
}
