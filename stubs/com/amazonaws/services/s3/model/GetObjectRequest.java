// Stand-in for the AWS SDK's GetObjectRequest: names an object by bucket and key, with the listener
// that is told the progress of its download.
package com.amazonaws.services.s3.model;

public class GetObjectRequest {
    private final String bucketName;
    private final String key;
    private ProgressListener progressListener;

    public GetObjectRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
