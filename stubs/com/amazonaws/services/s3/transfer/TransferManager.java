// Stand-in for the AWS SDK's TransferManager (S3 can't be had here): downloads objects of the local
// S3 stand-in (see AmazonS3Client) to files.
package com.amazonaws.services.s3.transfer;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;

import java.io.File;

public class TransferManager {
    private final AmazonS3Client client = new AmazonS3Client();

    public TransferManager(BasicAWSCredentials credentials) {
    }

    /** Nothing runs in the background here, so there is nothing to stop. */
    public void shutdownNow() {
    }

    public AmazonS3Client getAmazonS3Client() {
        return client;
    }

    public Download download(GetObjectRequest request, File file) {
        return new Download(client, request, file);
    }
}
