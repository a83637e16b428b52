package com.dradatro.android.interfaces;

import android.net.Uri;

/**
 * One file of a download run: where it is fetched from (for S3, the object key) and how far its
 * download has got, in percent.
 */
public class DownloadFile
{
    private final Uri downloadUri;
    private int downloadProgress;

    public DownloadFile(Uri downloadUri)
    {
        this.downloadUri = downloadUri;
    }

    public Uri getDownloadUri()
    {
        return downloadUri;
    }

    public int getDownloadProgress()
    {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress)
    {
        this.downloadProgress = downloadProgress;
    }
}
