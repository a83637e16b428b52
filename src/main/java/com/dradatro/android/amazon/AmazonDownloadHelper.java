/*
 * Downloads one S3 object at a time into a local file, blocking the calling thread until the
 * transfer ends. setAuthValues and setCallbacks must be called before download, because download
 * builds credentials from the stored keys and reports to the callbacks right away. The inherited
 * currentFile is set by download and read by the progress listener, which turns transfer events
 * into callback reports.
 */
package com.dradatro.android.amazon;

import android.os.Environment;
import android.os.StatFs;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.transfer.Download;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.dradatro.android.interfaces.AmazonDownloadHelperInterface;
import com.dradatro.android.interfaces.DownloadFile;
import com.dradatro.android.interfaces.NotEnoughDiskSpaceException;

import java.io.File;

public class AmazonDownloadHelper extends AmazonDownloadHelperInterface
{
    /**
     * Content stream of the latest getObject call, kept so inputStreamAbort can abort it; null
     * until the first download.
     */
    private S3ObjectInputStream inputStream;
    private TransferManager transferManager;
    /**
     * The transfer in progress, read by the progress listener and downloadAbort; downloadAbort
     * sets it back to null.
     */
    private Download currentDownload;

    private String accessKey;
    private String secretKey;
    private String bucketName;

    private Callbacks callbacks;

    /**
     * Attached to each GetObjectRequest before the transfer starts; it ignores all events while
     * currentFile is null.
     */
    private final ProgressListener progressListener = new ProgressListener()
    {
        @Override
        public void progressChanged(ProgressEvent progressEvent)
        {
            if (currentFile != null)
            {
                switch (progressEvent.getEventCode())
                {
                    // event code 4: report the download's exception and skip the file
                    case 4:
                        try
                        {
                            currentDownload.waitForException().printStackTrace();
                            callbacks.onFileFailedAndSkipped(currentFile);
                        }
                        catch (Exception e)
                        {
                        }
                        break;
                    default:
                        // Read once into a local so the null check and the later getProgress call
                        // see the same object even if downloadAbort clears the field meanwhile.
                        final Download download = currentDownload;
                        if (download == null)
                        {
                            break;
                        }
                        // A value of 42.7 percent floors to 42 and is reported only if above the
                        // stored progress and above 0. If 42 is already stored, a later 42.9 sends
                        // no callback, so reported progress only rises.
                        int progress = (int) Math.floor(download.getProgress().getPercentTransfered());
                        if (progress > currentFile.getDownloadProgress() && progress > 0)
                        {
                            currentFile.setDownloadProgress(progress);
                            callbacks.onProgressChanged(currentFile);
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void setCallbacks(Callbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    @Override
    public void inputStreamAbort()
    {
        if (inputStream != null)
        {
            inputStream.abort();
        }
    }

    @Override
    public void downloadAbort()
    {
        // Requires a started download, since currentDownload is used here without a null check.
        currentDownload.abort();
        currentDownload = null;
    }

    @Override
    public void download(File targetFile, DownloadFile downloadFile) throws NotEnoughDiskSpaceException
    {
        // A new TransferManager is created from the stored credentials on every download; the
        // previous one is shut down first.
        if (transferManager != null)
        {
            transferManager.shutdownNow();
        }
        transferManager = new TransferManager(new BasicAWSCredentials(accessKey, secretKey));
        currentFile = downloadFile;
        // Fires before the space check, so a listener can get onDownloadStarted and then see
        // NotEnoughDiskSpaceException.
        callbacks.onDownloadStarted(downloadFile);

        GetObjectMetadataRequest getObjectMetadataRequest = new GetObjectMetadataRequest(bucketName, downloadFile.getDownloadUri().toString());
        // Reads only the object's size, using the download URI string as the object key.
        ObjectMetadata objectMetadata = transferManager.getAmazonS3Client().getObjectMetadata(getObjectMetadataRequest);
        final long contentLength = objectMetadata.getContentLength();
        // With a 100 MB object and 400 MB free, 400 − 310 leaves 90 MB, so the download goes on;
        // with 300 MB free the result is negative and is passed to the exception.
        final long availableSpace = (long) (getAvailableSpace() - (contentLength * 3.1));
        // at least 10 MB have to remain free
        if (availableSpace < 10485760L)
        {
            throw new NotEnoughDiskSpaceException(availableSpace);
        }

        GetObjectRequest getObjectRequest = new GetObjectRequest(bucketName, downloadFile.getDownloadUri().toString());
        // This stream comes from a separate getObject call. It is aborted at once so it holds no
        // connection; inputStreamAbort may abort it again.
        inputStream = transferManager.getAmazonS3Client().getObject(getObjectRequest).getObjectContent();
        inputStream.abort();
        getObjectRequest.setProgressListener(progressListener);
        currentDownload = transferManager.download(getObjectRequest, targetFile);
        try
        {
            // Blocks until the transfer ends; exceptions other than interruption propagate to the
            // caller.
            currentDownload.waitForCompletion();
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag so the caller can still see it; the method then returns
            // normally.
            Thread.currentThread().interrupt();
        }


    }

    @Override
    public void setAuthValues(String accessKey, String secretKey, String bucketName)
    {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.bucketName = bucketName;
    }

    @SuppressWarnings("deprecation")
    private long getAvailableSpace()
    {
        // Measures external storage, not the volume of targetFile; each factor is cast to long
        // before multiplying so large cards do not overflow int.
        final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }
}
