/*
 * Implements every DownloadListener method with an empty body, so it can be passed wherever a
 * listener is required but no reaction is wanted, or subclassed to override only the events of
 * interest.
 */
package com.dradatro.android.amazon.download;

import com.dradatro.android.interfaces.DownloadFile;

public class NoOpDownloadListener implements DownloadListener
{
    /**
     * Holds no fields, so one instance can serve several downloads.
     */
    public NoOpDownloadListener()
    {
    }

    @Override
    public void onError(final Exception e)
    {
        //Do nothing
    }

    @Override
    public void onFinished()
    {
        //Do nothing
    }

    @Override
    public void onProgressChanged(DownloadFile downloadFile)
    {
        //Do nothing
    }


    @Override
    public void onFileDownloaded(DownloadFile downloadFile)
    {
        //Do nothing
    }

    @Override
    public void onAborted()
    {
        //Do nothing
    }

    @Override
    public void onFileFailedAndSkipped(DownloadFile currentFile)
    {
        //Do nothing
    }

    @Override
    public void onDownloadStarted(DownloadFile currentFile)
    {
        //Do nothing
    }

    @Override
    public void onMessage(final String message)
    {
        //Do nothing
    }

    @Override
    public void onStarted()
    {
        //Do nothing
    }
}
