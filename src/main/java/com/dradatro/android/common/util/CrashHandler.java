/*
 * Handles uncaught exceptions, and only in developer builds logs the crash through AppLog and
 * writes the stack trace to a timestamped file. It then hands the throwable to the handler that
 * was the default when this object was constructed. Release builds skip logging and file output
 * and delegate at once. writeStackTrace reads lastCrashTime, so uncaughtException sets that field
 * before building the file name and writing.
 */
package com.dradatro.android.common.util;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.logging.AppLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final String stackTraceDir;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final boolean isDeveloperBuild;
    private long lastCrashTime;

    public CrashHandler(String stackTraceDir) {
        this.stackTraceDir = stackTraceDir;
        // Captured once here; both branches of uncaughtException end by calling it, so the
        // platform's usual crash behaviour still runs after this handler's work.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.isDeveloperBuild = ApplicationStatus.getInstance().getProjectConfiguration().isDeveloperVersion();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (!isDeveloperBuild) {
            defaultHandler.uncaughtException(thread, throwable);
            return;
        } else {
            lastCrashTime = System.currentTimeMillis();
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            String stackTrace = stringWriter.toString();
            printWriter.close();
            AppLog.errorWithThrowable("dradatro", "uncaught exception", throwable);
            // Slashes in the locale date string are replaced because they would otherwise be read
            // as directory separators in the file name.
            String filename = "exception_" + new Date(lastCrashTime).toLocaleString().replace('/', '-') + ".stacktrace";
            // A null or empty directory turns off the file but not the log line above.
            if (stackTraceDir != null && !stackTraceDir.equals("")) {
                writeStackTrace(stackTrace, filename);
            }
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void writeStackTrace(String stackTrace, String filename) {
        // Any I/O failure is swallowed so the crash still reaches the default handler afterwards.
        try {
            File filedir = new File(stackTraceDir);
            if (!filedir.exists()) {
                filedir.mkdirs();
            }
            File file = new File(stackTraceDir + "/" + filename);
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedWriter bos = new BufferedWriter(new FileWriter(stackTraceDir + "/" + filename));
            bos.write(new Date(lastCrashTime).toLocaleString() + "\r\n\r\n");
            bos.write(stackTrace);
            bos.flush();
            bos.close();
        } catch (Exception e) {
        }
    }

}
