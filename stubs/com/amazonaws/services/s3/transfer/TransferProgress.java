// Stand-in for the AWS SDK's TransferProgress: how much of a transfer is done.
package com.amazonaws.services.s3.transfer;

public class TransferProgress {
    private volatile long bytesTransferred;
    private volatile long totalBytes;

    void update(long bytesTransferred, long totalBytes) {
        this.bytesTransferred = bytesTransferred;
        this.totalBytes = totalBytes;
    }

    public double getPercentTransfered() {
        return totalBytes <= 0 ? 0 : bytesTransferred * 100.0 / totalBytes;
    }
}
