/*
 * Deletes files and directory trees, creates directories, and resolves internal and external
 * storage paths. The external getters chain from getDataPath through getAppStoragePath to
 * getExternalStoragePath, and each is gated by isExternalStorageAvailable. Each returns null when
 * storage is unavailable or not writable, or when no base path exists, so callers must check for
 * null.
 */
package com.dradatro.android.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/**
	 * The filename must contain File.separator, since the parent path is cut at its last
	 * occurrence. A missing file returns createDirectory's result for its parent, and an existing
	 * file returns the result of delete.
	 */
	public static boolean deleteFile(String filename) {
		File f = new File(filename);
		if (!f.exists()) {
			// file doesn't exist, we're trying to "delete" a non existing
			// file...
			if (!createDirectory(filename.substring(0, filename.lastIndexOf(File.separator)))) {
				return false;
			}
		} else if (f.exists()) {
			return f.delete();
		}
		return true;
	}

	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// Read-only, shared, removed, unmounted and no-filesystem states count as unavailable; any
		// other state, including mounted and states not listed, counts as available.
		// isExternalStorageWritable is stricter and accepts only MEDIA_MOUNTED.
		return (state != null && !((state.equals(Environment.MEDIA_NOFS) || state.equals(Environment.MEDIA_REMOVED)
			|| state.equals(Environment.MEDIA_UNMOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) || state.equals(Environment.MEDIA_SHARED))));
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean createDirectory(String path) { 
		boolean success = false;

		try {
			File folder = new File(path);
			// Returns the result of mkdirs, which is false when the directory already exists as
			// well as on failure; an exception also leaves it false.
			success = folder.mkdirs();
		} catch (Exception e) {
		}

		return success;
	}

	/**
	 * With deleteOnly true, child directories are emptied recursively; otherwise each child gets
	 * one delete call, which removes a directory only when it is empty. The path itself is deleted
	 * last, and the returned value stays true whatever the deletes did.
	 */
	public static boolean deleteRecursive(File filePath, boolean deleteOnly) {
		boolean success = true;
		if (filePath.isDirectory()) {
            	File files[] = filePath.listFiles();
            	// listFiles gives null on an I/O error, which is treated as having no children.
            	for (int i = 0, flength = files == null ? 0 : files.length; i < flength; i++) {
            		if(deleteOnly && files[i].isDirectory()) {
            			StorageUtils.deleteRecursive(files[i], true);
            		} else {
            			files[i].delete();
            		}	
            }
        }
		filePath.delete();
		
		return success;
	}

	public static final String getExternalStoragePath() {
		String externalPath = null;
		if (isExternalStorageAvailable()) {
			File externalFile = Environment.getExternalStorageDirectory();
			// Besides the state check, the root must exist and be writable, otherwise the result
			// is null.
			if (externalFile != null && externalFile.exists() && externalFile.canWrite()) {
				externalPath = externalFile.getPath();
			}
		}
		return externalPath;
	}

	public static final String getAppStoragePath(Context context) {
		String path = null;
		if (isExternalStorageAvailable()) {
			String base = getExternalStoragePath();
			if (base != null) {
			    String appDirectoryName = getAppFolderName( context );
				path = base + File.separator + appDirectoryName;
			}
		}

		return path;
	}
	
	/**
	 * A null context or an unlisted package gives "dradatro". For example,
	 * com.dradatro.android.pro2 gives "dradatroPRO".
	 */
	private final static String getAppFolderName( Context context )
	{
        return context == null ? "dradatro" : context.getPackageName().equals("com.dradatro.android.pro2") ? "dradatroPRO" 
                : context.getPackageName().equals( "com.dradatro.android.rbmc" ) ? "Coach" : context.getPackageName().equals("com.dradatro.android.roadbike.lite") ? "roadbike"
                : context.getPackageName().equals("com.dradatro.android.roadbike.pro") ? "roadbikePRO" : context.getPackageName().equals("com.dradatro.android.mountainbike.lite") ? "mountainbike"
                : context.getPackageName().equals("com.dradatro.android.mountainbike.pro") ? "mountainbikePRO" : context.getPackageName().equals("com.dradatro.android.sixpack.lite") ? "sixpack"
                : context.getPackageName().equals("com.dradatro.android.butttrainer.lite") ? "butttrainer" : "dradatro";
	}
	
	public static final String getDradatroStoragePath() { 
		String path = null;
		if (isExternalStorageAvailable()) {
			String base = getExternalStoragePath();
			if (base != null) {
				// Always the shared "dradatro" folder under the external root, unlike
				// getAppStoragePath, which picks a folder per package.
				path = base + File.separator + "dradatro";
			}
		}

		return path;
	}
	
	public static final String getFilesPath(Context context) {
		return context == null ? null : context.getFilesDir().getPath();
	}
	
	public static final String getCachePath(Context context) {
		return context == null ? null : context.getCacheDir().getPath();
	}

	public static final String getDataPath(Context context) {
		String path = null;
		if (isExternalStorageAvailable()) {
			String base = getAppStoragePath(context);
			if (base != null) {
				// For the pro2 package this is <external root>/dradatroPRO/data.
				path = base + File.separator + "data";
			}
		}

		return path;
	}

	public static boolean isUsableDirectory(String path, boolean checkNotEmpty) {
		if (path == null || path.length() < 1) {
			return false;
		}

		// Check sd first
		if (((path.startsWith("/mnt/sdcard")) || (path.startsWith("/sdcard"))) && (!isExternalStorageAvailable())) {
			return false;
		}

		File dir = new File(path);
		if (dir.exists() && dir.isDirectory()) {
			if (!checkNotEmpty) return true;
			File[] contents = dir.listFiles();	
			// With checkNotEmpty, a directory is usable only when it lists at least one entry; a
			// null listing counts as empty.
			if (contents != null && contents.length > 0) return true;
		}

		return false;
	}
}
