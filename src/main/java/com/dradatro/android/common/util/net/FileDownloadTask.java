package com.dradatro.android.common.util.net;

import android.content.Context;
import android.os.AsyncTask;

import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.StorageUtils;
import com.dradatro.android.webservice.callbacks.DownloadCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The FileDownloadTask class is used for downloading Files, especially images, from arbitrary Urls in the net and
 * store them on the filesystem.
 * <p>
 * Usage:<br />
 * <pre>FileDownloadTask task = new FileDownloadTask(this, new DownloadCallback() {
@Override
public void onError(int errorCode, Exception e, String message) {
// handle error
}
@Override
public void onSuccess(int progress, String newLocalPath) {
// do something with the file
}
@Override
public void updateProgress(int progress) {
// update, for example, a progress bar
}
});
task.execute(new String[] {"http://my/url/to/file.png"});</pre>
 */
public class FileDownloadTask extends AsyncTask<String, Integer, Boolean>
{
	private Context context = null;
	private DownloadCallback callback = null;
	private HttpURLConnection connection = null;
	private BufferedInputStream inputStream = null;

	private ByteArrayOutputStream output = null;
	private int bytesRead = 0;
	private String targetPath = null;
	private int retryCount = 0;

	/**
	 * Bytes buffered since the last successful flush. It is reset only when a flush succeeds, so
	 * data from a failed flush stays queued for the retry.
	 */
	private int byteOffset = 0;
	private double contentLength = -1;

	// 0 = downloading, 1 = finished, 2 = canceled
	private int status = 0;
	private boolean useInternalStorage = false;

	/**
	 * The FileDownloadTask class is used for downloading Files, especially images, from arbitrary Urls in the net and
	 * store them on the filesystem.
	 * @param context A context where the download task is used - needed for the CommonUtils.isNetworkAvailable() method.
	 * @param callback A callback, where all the state and result information is posted.
	 */
	public FileDownloadTask(Context context, DownloadCallback callback)
	{
		this.connection = null;
		this.contentLength = 0;
		this.status = 0;

		this.callback = callback;
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... parameters)
	{
		return download(parameters);
	}	

	/**
	 * The Download method does all the work, like checking for (and creating) the correct storage path, reading the file
	 *  on given URL from the net and write it to the local filesystem.
	 * @param parameters An array of Strings, containing the path and file name information.<br />
	 * The first array element has to be the source URL of the source you want to download, for example:<br />
	 * <pre>String[] parameter = new String[] {<br />
	 *    "http://my/url/to/file.png" // <- here you'll find file.png<br />
	 * };</pre>
	 * The second array element is optional and may be the path (with or without the file name) to where you want to save
	 *  your downloaded file on the filesystem, for example:<br />
	 * <pre>String[] parameter = new String[] {<br />
	 *    "http://my/url/to/file.png",<br /> 
	 *    "home/MyProfile/Dradatro" // <- file.png will get stored in this path
	 * };</pre>
	 * If you want to declare the target file name, too, you can do this with the third parameter, for example:<br />
	 * <pre>String[] parameter = new String[] {<br />
	 *    "http://my/url/to/file.png",<br />
	 *    "home/MyProfile/Dradatro",<br />
	 *    "myOwnFileName" // <- file.png will now be named myOwnFileName
	 * };</pre>
	 * @see doInBackground
	 * @see useInternalStorage
	 * @return Boolean value indicating true if the download was successful. False otherwise.
	 */
	protected Boolean download(String... parameters) {
		if (parameters == null || parameters.length == 0)
			return false;

			if (parameters.length == 1)
			{
				if (StorageUtils.isExternalStorageAvailable())
				{
					targetPath = StorageUtils.getExternalStoragePath() + "/tmp" +
						parameters[0].substring(parameters[0].lastIndexOf("/"));
				}
				else if (!useInternalStorage)
				{
					if (callback != null)
					{
						callback.onError(-4, new FileNotFoundException("could not find external storage!"),
							"could not find external storage");
					}
					return false;
				}
			} 
			else if (parameters.length == 2)
			{
				// path, no filename specified
				// String[] { url, path }
				targetPath = parameters[1] +
					parameters[0].substring(parameters[0].lastIndexOf("/"));
			}
			else
			{
				// path + filename specified
				targetPath = parameters[1] + File.separator + parameters[2];
			}

			if (useInternalStorage)
			{
				// Keeps only the last path segment and puts it under the cache directory.
				targetPath = StorageUtils.getCachePath(this.context) +
					targetPath.substring(targetPath.lastIndexOf("/"));
			}
			else
			{
				// flushBuffer appends to the target, so an earlier file of the same name has to go
				// first.
				StorageUtils.deleteFile(targetPath);
			}

			try
			{
				if (CommonUtils.isNetworkAvailable(context))
				{
					publishProgress(0);

					URL url = new URL(parameters[0]);
					connection = (HttpURLConnection)url.openConnection();
					contentLength = connection.getContentLength();
					// A missing Content-Length (-1) is rejected as well, so servers that don't
					// send one always fail with -3.
					if (contentLength <= 0)
					{
						if (callback != null)
						{
							callback.onError(-3, new Exception("FileNotFound"),
								"the requested file (url) is not valid!");
						}
						return false;
					}

					// 132096 = 131072 + 1024: room for one extra 1 KiB read past 128 KiB without
					// the buffer growing.
					output = new ByteArrayOutputStream(132096);
					connection.connect();
					inputStream = new BufferedInputStream(connection.getInputStream());

					int dataRead = 0;
					byte[] data = null;

					// the buffer is written to the target file whenever it nears 128 KiB
					while (status == 0)
					{
						if (131072 - byteOffset > 1024)
						{
							data = new byte[1024];
						}
						else if (131072 - dataRead > 1024)
						{
							data = new byte[131072 - dataRead];
						}
						else
						{
							if(flushBuffer())
							{
								byteOffset = 0;
							}
							data = new byte[1024];
						}

						bytesRead = inputStream.read(data);

						if (bytesRead == -1)
						{
							publishProgress(100);
							break;
						}

						output.write(data, 0, bytesRead);
						output.flush();
						byteOffset += bytesRead;
						dataRead += bytesRead;

						// Total bytes against the length reported by the server; reportProgress
						// turns these into a percentage.
						publishProgress(dataRead, (int)contentLength);
					}
					// Only status 1 lets handleResult report success.
					if (status == 0)
					{
						status = 1;
					}
					else if (status == 2)
					{
						File file = new File(targetPath);
						if (file.exists())
						{
							file.delete();
							if (callback != null)
							{
								callback.onError(0, new Exception("canceled"), "canceled");
							}
							return false;
						}
					}
					// A failed last write, also after a cancel with no file yet, is told as -4.
					if (!flushBuffer())
					{
						if (callback != null)
						{
							callback.onError(-4, new IOException("could not write " + targetPath),
								"could not write the file");
						}
						return false;
					}
					return true;
				} 
				else 
				{
					if (callback != null)
					{
						callback.onError(-1, new Exception("no connection"), "no connection");
					}
					return false;
				}
			}
			catch (Exception e)
			{
				if (callback != null)
				{
					callback.onError(-2, e, "Exception");
				}
				return false;
			}
			finally
			{
				// disconnect also closes the input stream
				if (connection != null)
				{
					connection.disconnect();
				}
			}
	}

	/**
	 * A function needed by the callback function from the AsyncTask class to do the needed progress bar updates.
	 * @param parameters The retrieved parameters - don't touch this if you don't know what you are doing..
	 * @see updateProgress
	 */
	protected void reportProgress(Integer... parameters)
	{
		// Single-value calls such as publishProgress(0) and publishProgress(100) are ignored here.
		// Only (read, total) pairs are reported.
		if (parameters == null || parameters.length < 2 || parameters[0] == null || parameters[1] == null || callback == null)
			return;

		// Float division avoids integer truncation. For example, 65536 of 131072 gives 50.
		callback.updateProgress((int)(((float)parameters[0] / (float)parameters[1]) * 100));
	}

	/**
	 * Write the current output buffer to the filesystem, so (after it has been successfully downloaded) your downloaded
	 *  file / image can be found there.
	 * @return Boolean value indicating if the buffer has been flushed correct or not.
	 * @see output
	 */
	private boolean flushBuffer()
	{
		boolean result = false;

		try
		{
			output.flush();
			// Opened in append mode, so each flush adds the next chunk to the end of the file.
			FileOutputStream out = new FileOutputStream(targetPath, true);
			out.write(output.toByteArray());
			out.close();
			output.reset();
			result = true;
			retryCount = 0;
		}
		catch (IOException e)
		{
			retryCount += 1;
			// The download is cancelled after four failed flushes in a row. A success resets the
			// count.
			if (retryCount > 3)
			{
				cancelDownload();
			}
			result = false;
		}

		return result;
	}

	/**
	 * Cancel the download of the content.
	 * @see status
	 */
	public void cancelDownload()
	{
		status = 2;
		// cancel(false) does not interrupt the worker, so a blocking read still returns first.
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute.
		super.cancel(false);
	}

	@Override
	protected void onPostExecute(Boolean parameters)
	{
		handleResult(parameters);
	}

	/**
	 * This function handles the final result and passes it back to the callback function
	 * @param retValue The return value coming back from the download function
	 */
	protected void handleResult(Boolean retValue)
	{
		// Every failure path in download has already called onError with its own code (-1 to -4 or
		// 0). The callback therefore gets this -1 error as well.
		if (!retValue)
		{
			if (callback != null)
			{
				callback.onError(-1, null, "not successful, onPostExecute");
			}
			return;
		}

		if (status == 1 && callback != null)
		{
			callback.updateProgress(100);
			callback.onSuccess(1, targetPath);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... parameters)
	{
		reportProgress(parameters);
	}
}
