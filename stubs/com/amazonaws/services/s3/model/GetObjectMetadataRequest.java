// Stand-in for the AWS SDK's GetObjectMetadataRequest: names an object by bucket and key.
package com.amazonaws.services.s3.model;

public class GetObjectMetadataRequest {
    private final String bucketName;
    private final String key;

    public GetObjectMetadataRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }
}
