// Stand-in for the AWS SDK's AmazonClientException (S3 can't be had here): a failed storage call.
package com.amazonaws;

public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
