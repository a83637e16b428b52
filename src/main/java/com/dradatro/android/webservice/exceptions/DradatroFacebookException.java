package com.dradatro.android.webservice.exceptions;

/**
 * A failed direct post to Facebook; the message carries the status and the answer Facebook gave.
 */
public class DradatroFacebookException extends Exception {

    public DradatroFacebookException(String message, int status, Exception cause) {
        super(message, cause);
    }
}
