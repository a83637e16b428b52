package com.dradatro.android.interfaces;

import java.io.File;

/**
 * Downloads one file at a time from a storage bucket. currentFile is the file being downloaded;
 * progress and failure of that file are reported to the callbacks.
 */
public abstract class AmazonDownloadHelperInterface
{
    protected DownloadFile currentFile;

    public abstract void setCallbacks(Callbacks callbacks);

    public abstract void inputStreamAbort();

    public abstract void downloadAbort();

    public abstract void download(File targetFile, DownloadFile downloadFile) throws NotEnoughDiskSpaceException;

    public abstract void setAuthValues(String accessKey, String secretKey, String bucketName);

    public interface Callbacks
    {
        void onDownloadStarted(DownloadFile currentFile);

        void onProgressChanged(DownloadFile downloadFile);

        void onFileFailedAndSkipped(DownloadFile currentFile);
    }
}
