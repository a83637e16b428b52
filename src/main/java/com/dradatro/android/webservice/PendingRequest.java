package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.ResponseCallback;

import java.util.Hashtable;

/**
 * Encapsulates a request that is queued for execution.
 */
public class PendingRequest {
    public Hashtable<String, String> headers;
    public String url;
    public String body;
    public String method;
    /**
     * Set by RequestQueue.dispatch, which replaces any earlier value. The caller's own callback is
     * listener.
     */
    public ResponseCallback callback;
    public ResponseCallback listener;
    /**
     * Set on a login request, pointing to the request to resume once the login succeeds.
     */
    public PendingRequest parent;

    // counts how often this request has already been retried
    public int retryCount;

    public PendingRequest(String url, String method, Hashtable<String, String> headers, String body, ResponseCallback listener) {
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.listener = listener;
        this.method = method;
        // callback and parent start as null.
        this.retryCount = 0;
    }
}
