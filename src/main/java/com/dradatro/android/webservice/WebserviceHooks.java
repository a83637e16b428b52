/*
 * Callbacks through which the webservice library calls into the app. HttpHelper.getClient calls
 * configureClient and then configureInterceptors once, when it builds the shared client. KeyValue
 * is a fixed name and value pair whose toString gives "name: value".
 */
package com.dradatro.android.webservice;

import com.squareup.okhttp.OkHttpClient;

public interface WebserviceHooks {

    void enterAction(String action);

    void logError(String message, Throwable throwable);

    void logEvent(String eventName, KeyValue... keyValues);

    void configureClient(OkHttpClient client);

    void start();

    void leaveAction(String action);

    void configureInterceptors(OkHttpClient client);

    final class KeyValue {

        private final String name;
        private final Object value;

        public KeyValue(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name + ": " + value;
        }
    }
}
