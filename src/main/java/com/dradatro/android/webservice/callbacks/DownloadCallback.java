package com.dradatro.android.webservice.callbacks;

/**
 * Outcome and progress (in percent) of a file download or unzip.
 */
public interface DownloadCallback {

    void onError(int errorCode, Exception e, String message);

    void onSuccess(int statusCode, String result);

    void updateProgress(int progress);
}
