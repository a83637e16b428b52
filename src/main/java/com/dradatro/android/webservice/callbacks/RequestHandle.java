package com.dradatro.android.webservice.callbacks;

/**
 * A held resource of the request queue, given back with release.
 */
public interface RequestHandle {

    void release();
}
