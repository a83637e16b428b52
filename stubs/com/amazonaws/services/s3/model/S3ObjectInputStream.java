// Stand-in for the AWS SDK's S3ObjectInputStream: an object's content; abort() drops it unread.
package com.amazonaws.services.s3.model;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class S3ObjectInputStream extends FilterInputStream {
    public S3ObjectInputStream(InputStream in) {
        super(in);
    }

    public void abort() {
        try {
            close();
        } catch (IOException e) {
            // nothing more to drop
        }
    }
}
