// Stand-in for the AWS SDK's S3Object: an object with its content stream.
package com.amazonaws.services.s3.model;

public class S3Object {
    private final S3ObjectInputStream content;

    public S3Object(S3ObjectInputStream content) {
        this.content = content;
    }

    public S3ObjectInputStream getObjectContent() {
        return content;
    }
}
