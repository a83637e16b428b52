package com.dradatro.android.common.data;

import java.io.File;

/**
 * One cue file to play: its file name and the folder that holds it. A relative folder (such as
 * "audio/en1") lies in the app's assets, an absolute one on the file system.
 */
public class VoiceCommand {

    public interface OnCompletedListener {
        void onCompleted(VoiceCommand command);
    }

    private final String fileName;
    private final String folderPath;
    private OnCompletedListener onCompletedListener;

    public VoiceCommand(String fileName, String folderPath) {
        this.fileName = fileName;
        this.folderPath = folderPath;
    }

    public void setOnCompletedListener(OnCompletedListener listener) {
        this.onCompletedListener = listener;
    }

    public String getPath() {
        return folderPath + File.separator + fileName;
    }

    public boolean isAsset() {
        return !folderPath.startsWith(File.separator);
    }

    public void completed() {
        if (onCompletedListener != null) {
            onCompletedListener.onCompleted(this);
        }
    }

    @Override
    public String toString() {
        return getPath();
    }
}
