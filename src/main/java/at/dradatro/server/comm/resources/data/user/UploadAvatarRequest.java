package at.dradatro.server.comm.resources.data.user;

import java.io.File;

/**
 * The avatar image to upload (sent as a multipart file, not as JSON).
 */
public class UploadAvatarRequest {

    private File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
