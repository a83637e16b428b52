package com.dradatro.android.common.voicefeedback;

import android.content.Context;

import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.StorageUtils;
import com.dradatro.android.common.util.Unzipper;
import com.dradatro.android.common.util.net.FileDownloadTask;
import com.dradatro.android.webservice.callbacks.DownloadCallback;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.io.File;

/**
 * Fetches the audio pack of one voice from the app's server
 * ({base_url}/voicefeedback/{app}/{systemName}_v{version}.zip) and unzips it to
 * files/audio/{systemName}, where the voice feedback plays it from. The callback hears success
 * (status 1, the voice's folder) once the pack is unzipped, or one error: -1 no network, -2 the
 * download or unzip failed, -3 no such pack, -4 nothing could be written.
 */
public class VoiceFeedbackDownloadManager {

    private final Context context;
    private final WebServiceCallback callback;
    private boolean finished;

    public VoiceFeedbackDownloadManager(Context context, WebServiceCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * @param progress told the progress in percent of the download and then of the unzip; may be
     *                 null
     */
    public void downloadLanguage(String language, int version, int gender, String appId, final DownloadCallback progress,
                                 final String systemName) {
        final String audioPath = StorageUtils.getFilesPath(context) + File.separator + "audio";
        String url = CommonUtils.processMobileUrl(context, "http://{base_url}/voicefeedback/" + appId + "/" + systemName + "_v" + version + ".zip");
        FileDownloadTask task = new FileDownloadTask(context, new DownloadCallback() {
            @Override
            public void onError(int errorCode, Exception e, String message) {
                fail(errorCode, e, message);
            }

            @Override
            public void onSuccess(int statusCode, String zipPath) {
                unzip(zipPath, audioPath + File.separator + systemName, progress);
            }

            @Override
            public void updateProgress(int percent) {
                if (progress != null) {
                    progress.updateProgress(percent);
                }
            }
        });
        task.execute(url, audioPath, systemName + ".zip");
    }

    private void unzip(String zipPath, final String languagePath, final DownloadCallback progress) {
        // an older pack of the voice goes first
        StorageUtils.deleteRecursive(new File(languagePath), true);
        Unzipper.unzip(zipPath, new File(languagePath).getName(), new DownloadCallback() {
            @Override
            public void onError(int errorCode, Exception e, String message) {
                fail(-2, e, message);
            }

            @Override
            public void onSuccess(int statusCode, String result) {
                succeed(languagePath);
            }

            @Override
            public void updateProgress(int percent) {
                if (progress != null) {
                    progress.updateProgress(percent);
                }
            }
        }, true);
    }

    private synchronized void succeed(String languagePath) {
        if (!finished) {
            finished = true;
            callback.onSuccess(1, languagePath);
        }
    }

    /** Only the first error of a download is told (the task reports a general one after it). */
    private synchronized void fail(int errorCode, Exception e, String message) {
        if (!finished) {
            finished = true;
            callback.onError(errorCode, e, message);
        }
    }
}
