/*
 * Callback contract for downloads, adding lifecycle, message and error events to the helper's
 * Callbacks; onProgressChanged, onFileFailedAndSkipped and onDownloadStarted are the ones
 * AmazonDownloadHelper calls.
 */
package com.dradatro.android.amazon.download;

import com.dradatro.android.interfaces.AmazonDownloadHelperInterface;
import com.dradatro.android.interfaces.DownloadFile;

public interface DownloadListener extends AmazonDownloadHelperInterface.Callbacks
{
    public void onMessage(final String message);

    public void onError(final Exception e);

    public void onProgressChanged(final DownloadFile downloadFile);

    public void onFileDownloaded(final DownloadFile downloadFile);

    public void onStarted();
    public void onAborted();

    public void onFinished();

    public void onFileFailedAndSkipped(DownloadFile currentFile);

    public void onDownloadStarted(DownloadFile currentFile);
}
