/*
 * Extracts a zip file on a background thread into a directory next to it, reporting progress and
 * the outcome through a DownloadCallback. All state lives in static fields, so only one extraction
 * runs at a time. unzip fills the fields and starts the thread, extractEntries reads them, and
 * cancel sets a flag that the entry loop checks between entries. resolveEntry checks each entry's
 * destination and rejects paths that resolve outside the target directory.
 */
package com.dradatro.android.common.util;

import com.dradatro.android.webservice.callbacks.DownloadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Unzipper {

    private static String zipPath = null;
    private static String targetDir = null;
    private static boolean running = false;
    private static DownloadCallback callback = null;
    private static boolean deleteAfter = false;
    private static boolean cancelled = false;

    public static void unzip(String zipFilePath, String dirName, DownloadCallback downloadcallback, boolean deleteZip) {
            // A call made while another extraction runs, or with a null path or callback, returns
            // without invoking any callback.
            if (running || zipFilePath == null || downloadcallback == null) {
                return;
            }
            if (dirName != null && !dirName.equals("")) {
                // For example, /data/a/pack.zip with dirName x gives /data/a/x/, and with no
                // dirName it gives /data/a/pack/.
                targetDir = zipFilePath.substring(0, zipFilePath.lastIndexOf(File.separator)) + File.separator + dirName + File.separator;
            } else {
                try {
                    // For a path without .zip, lastIndexOf returns -1, and substring(0, -1) throws
                    // the exception caught below.
                    targetDir = zipFilePath.substring(0, zipFilePath.lastIndexOf(".zip")) + File.separator;
                } catch (IndexOutOfBoundsException e) {
                    downloadcallback.onError(0, e, "file not a zip file");
                    return;
                }
            }
            StorageUtils.createDirectory(targetDir);


            zipPath = zipFilePath;
            running = true;
            callback = downloadcallback;
            deleteAfter = deleteZip;
            // Reset so that a cancel from an earlier run does not stop this one.
            cancelled = false;

            Thread t = new Thread("Unzip") {

                @Override
                public void run() {
                    extractEntries();
                }
            };
            t.start();
    }

    private static void extractEntries() {
        ZipInputStream zipIn = null;
        try {
            ZipFile countFile = new ZipFile(zipPath);
            int entries = countFile.size();
            countFile.close();
            int counter = 0;
            FileInputStream zipInputStream;
            ZipEntry zipEntry;

            zipInputStream = new FileInputStream(zipPath);
            zipIn = new ZipInputStream(zipInputStream);
            
            // Cancellation is checked only between entries, so the entry being written finishes
            // first.
            while (((zipEntry = zipIn.getNextEntry()) != null) && (!cancelled)) {

            	if (zipEntry.isDirectory()){
            		// Called only for its check; a directory outside the target throws before
            		// anything is created.
            		resolveEntry(zipEntry.getName());
            		createDirectory(zipEntry.getName());
            	} else {

            		FileOutputStream fos = new FileOutputStream(resolveEntry(zipEntry.getName()));
            		try {

            		byte[] buf = new byte[4096];
            		int cpt = 0;

            		while ((cpt = zipIn.read(buf)) != -1) {
               	 		fos.write(buf, 0, cpt);
               	 		fos.flush();
            		}
            		zipIn.closeEntry();
            		} finally {
            		fos.close();
            		}
            		counter++;
            		// Directory entries are counted in entries but not in counter. For example, 3
            		// files and 1 directory report 25, 50 and 75, so the final update to 100 below
            		// is needed.
            		callback.updateProgress((int) ((float) counter / entries * 100));
            	}
            }
            
            if (!cancelled) {
                zipIn.close();
                callback.updateProgress(100);
                callback.onSuccess(1, "successfully unzipped");
            } else {
                callback.onError(0, new Exception("canceled"), "user canceled unziping progress");
                StorageUtils.deleteRecursive(new File(targetDir), false);
            }


            // Runs after success or cancel, but an exception skips it and leaves the zip in place.
            if (deleteAfter) {
                File zipFile = new File(zipPath);
                zipFile.delete();
            }

        } catch (Exception e) {
            callback.onError(0, e, "error while unzipping - exception" + e.getMessage());
        } finally {
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (IOException ignored) {
                }
            }
            // Cleared in finally so that a later unzip call can start even after an error.
            running = false;
        }
    }

    private static File resolveEntry(String entryName) throws IOException {
        String basePath = new File(targetDir).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        File target = new File(targetDir + entryName);
        String targetPath = target.getCanonicalPath();
        // Canonical paths resolve ".." and symbolic links; for example, an entry "../x" resolves
        // beside the base directory and is refused.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("zip entry outside of target directory: " + entryName);
        }
        return target;
    }

    /**
     * Creates the parent of targetDir plus the entry name. For example, entry img/ gives
     * targetDir/img/, whose last separator is the trailing one, so targetDir/img is created.
     */
    private static void createDirectory(String string) {
        File d = new File(targetDir + string);
        if (!d.isDirectory()){
        	StorageUtils.createDirectory((targetDir + string).substring(0, (targetDir + string).lastIndexOf(File.separator)));
        }
        
	}

	public static void cancel() {
        cancelled = true;
    }

}
