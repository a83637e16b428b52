// Stand-in for the AWS SDK's AmazonS3Client (S3 can't be had here): objects are files in a local
// folder named by the system property "stubs.s3.dir", as <dir>/<bucket>/<key>.
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AmazonS3Client {
    public static final String DIR_PROPERTY = "stubs.s3.dir";

    public ObjectMetadata getObjectMetadata(GetObjectMetadataRequest request) {
        return new ObjectMetadata(objectFile(request.getBucketName(), request.getKey()).length());
    }

    public S3Object getObject(GetObjectRequest request) {
        File file = objectFile(request.getBucketName(), request.getKey());
        try {
            return new S3Object(new S3ObjectInputStream(new FileInputStream(file)));
        } catch (IOException e) {
            throw new AmazonClientException("cannot read " + file, e);
        }
    }

    /** The object's file; throws when the folder is not set or the object is not there. */
    public File objectFile(String bucketName, String key) {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null) {
            throw new AmazonClientException("no S3 folder set (system property " + DIR_PROPERTY + ")");
        }
        File file = new File(new File(dir, bucketName), key);
        if (!file.isFile()) {
            throw new AmazonClientException("no such object: " + bucketName + "/" + key);
        }
        return file;
    }
}
