// Stand-in for the AWS SDK's Download: copies an object of the local S3 stand-in to a file. The copy
// runs in waitForCompletion on the waiting thread, in chunks, telling the request's progress
// listener after each chunk and at start, completion or failure; abort() stops it quietly.
package com.amazonaws.services.s3.transfer;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Download {
    private static final int CHUNK = 64 * 1024;
    private final AmazonS3Client client;
    private final GetObjectRequest request;
    private final File file;
    private final TransferProgress progress = new TransferProgress();
    private volatile boolean aborted;
    private boolean done;
    private AmazonClientException failure;

    Download(AmazonS3Client client, GetObjectRequest request, File file) {
        this.client = client;
        this.request = request;
        this.file = file;
    }

    public TransferProgress getProgress() {
        return progress;
    }

    public void abort() {
        aborted = true;
    }

    /**
     * Nothing is copied until the first call to waitForCompletion or waitForException, and later
     * calls only repeat the outcome, whereas the real TransferManager starts the download as soon
     * as download() returns.
     */
    public synchronized void waitForCompletion() throws InterruptedException {
        if (!done) {
            done = true;
            transfer();
        }
        if (failure != null) {
            throw failure;
        }
    }

    public synchronized AmazonClientException waitForException() {
        if (!done) {
            done = true;
            transfer();
        }
        return failure;
    }

    private void transfer() {
        tell(ProgressEvent.STARTED_EVENT_CODE);
        try {
            File source = client.objectFile(request.getBucketName(), request.getKey());
            long total = source.length();
            long copied = 0;
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[CHUNK];
                int n;
                while (!aborted && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    copied += n;
                    progress.update(copied, total);
                    tell(ProgressEvent.BYTES_TRANSFERRED_EVENT_CODE);
                }
            } finally {
                in.close();
                out.close();
            }
            if (!aborted) {
                tell(ProgressEvent.COMPLETED_EVENT_CODE);
            }
        } catch (Exception e) {
            failure = e instanceof AmazonClientException ? (AmazonClientException) e
                    : new AmazonClientException("download failed", e);
            tell(ProgressEvent.FAILED_EVENT_CODE);
        }
    }

    private void tell(int eventCode) {
        ProgressListener listener = request.getProgressListener();
        if (listener != null) {
            listener.progressChanged(new ProgressEvent(eventCode));
        }
    }
}
