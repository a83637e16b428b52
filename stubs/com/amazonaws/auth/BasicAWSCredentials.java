// Stand-in for the AWS SDK's BasicAWSCredentials: holds the key pair; the local S3 stand-in does not
// check it.
package com.amazonaws.auth;

public class BasicAWSCredentials {
    private final String accessKey;
    private final String secretKey;

    public BasicAWSCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }
}
