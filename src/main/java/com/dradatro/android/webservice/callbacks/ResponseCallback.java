package com.dradatro.android.webservice.callbacks;

import java.util.Hashtable;

/**
 * Raw outcome of one HTTP request: the status code, the body text and the response headers.
 */
public interface ResponseCallback {

    void onSuccess(int responseCode, String response, Hashtable<String, String> responseHeaders);

    void onError(int responseCode, Exception e, String response, Hashtable<String, String> responseHeaders);
}
