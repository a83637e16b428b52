// Stand-in for the AWS SDK's (legacy S3) ProgressListener: told each progress event of a transfer.
package com.amazonaws.services.s3.model;

public interface ProgressListener {
    void progressChanged(ProgressEvent progressEvent);
}
