package com.dradatro.android.webservice.callbacks;

/**
 * Outcome of a Webservice call: the status and the parsed response, or the status, the cause and
 * the response text.
 */
public interface WebServiceCallback {

    void onSuccess(int statusCode, Object response);

    void onError(int statusCode, Exception exception, String response);
}
