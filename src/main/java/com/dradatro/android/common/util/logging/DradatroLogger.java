/*
 * Implements LogSink by writing each message to the Android log, to a timestamped file through a
 * microlog4android logger, to both, or to neither, depending on two static flags. configure stores
 * the flags and then opens the file, so file output starts only after configure(…, true). Each
 * level method checks the flags on its own, formats the file line with a timestamp and tag, and
 * appends a stack trace for the throwable variants. All state is static, so every instance shares
 * one logger, one file and one set of flags.
 */
package com.dradatro.android.common.util.logging;

import android.util.Log;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DradatroLogger implements LogSink
{
  /**
   * Static, so configuring any instance switches the output of all of them.
   */
  private static boolean androidLogEnabled = false;
  private static boolean fileLogEnabled = false;

  /**
   * Stays null until openLogFile succeeds, and is set back to null when opening fails, which turns
   * file output off.
   */
  private static Logger logger = null;
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
  private static String fileName;
  private static FileAppender fileAppender = null;

  @Override
  public void configure(boolean androidLogEnabled, boolean fileLogEnabled)
  {
    DradatroLogger.androidLogEnabled = androidLogEnabled;
    DradatroLogger.fileLogEnabled = fileLogEnabled;
    openLogFile();
  }

  @Override
  public void debug(String tag, String msg)
  {
    printDebug(tag, msg);
  }

  public static void printDebug(String tag, String msg)
  {
    if(fileLogEnabled && logger != null)
    {
      // Locking on the shared logger stops file writes from interleaving with each other and with
      // the appender swap in openLogFile.
      synchronized (logger)
      {
        logger.log(Level.DEBUG, formatMessage(tag, msg));
      }
    }

    if(androidLogEnabled)
    {
      Log.d(tag, msg);
    }
  }

  @Override
  public void debugWithThrowable(String tag, String msg, Throwable t)
  {
    if(fileLogEnabled && logger != null)
    {
      synchronized (logger)
      {
        logger.log(Level.DEBUG, formatMessageWithThrowable(tag, msg, t));
      }
    }

    if(androidLogEnabled)
    {
      Log.d(tag, msg, t);
    }
  }

  @Override
  public void error(String tag, String msg)
  {
    if(fileLogEnabled && logger != null)
    {
      synchronized (logger)
      {
        logger.log(Level.ERROR, formatMessage(tag, msg));
      }
    }

    if(androidLogEnabled)
    {
      Log.e(tag, msg);
    }
  }

  @Override
  public void errorWithThrowable(String tag, String msg, Throwable t)
  {
    if(fileLogEnabled && logger != null)
    {
      synchronized (logger)
      {
        logger.log(Level.ERROR, formatMessageWithThrowable(tag, msg, t));
      }
    }

    if(androidLogEnabled)
    {
      Log.e(tag, msg, t);
    }
  }

  @Override
  public void info(String tag, String msg)
  {
    if(fileLogEnabled && logger != null)
    {
      synchronized (logger)
      {
        logger.log(Level.INFO, formatMessage(tag, msg));
      }
    }

    if(androidLogEnabled)
    {
      Log.i(tag, msg);
    }
  }

  @Override
  public void verbose(String tag, String msg)
  {
    if(fileLogEnabled && logger != null)
    {
      synchronized (logger)
      {
        // The Android "verbose" level goes to the file as TRACE, the lowest level, which
        // openLogFile enables.
        logger.log(Level.TRACE, formatMessage(tag, msg));
      }
    }

    if(androidLogEnabled)
    {
      Log.v(tag, msg);
    }
  }

  @Override
  public void warnWithThrowable(String tag, String msg, Throwable t)
  {
    if(fileLogEnabled && logger != null)
    {
      synchronized (logger)
      {
        logger.log(Level.WARN, formatMessageWithThrowable(tag, msg, t));
      }
    }

    if(androidLogEnabled)
    {
      Log.w(tag, msg, t);
    }
  }

  @Override
  public void warning(String tag, String msg)
  {
    if(fileLogEnabled && logger != null)
    {
      synchronized (logger)
      {
        logger.log(Level.WARN, formatMessage(tag, msg));
      }
    }

    if(androidLogEnabled)
    {
      Log.w(tag, msg);
    }
  }

  public void openLogFile()
  {
    // When file logging is off this does nothing, and writes are skipped by the flag check even if
    // an older logger is still set.
    if(fileLogEnabled)
    {
      // Named "dradatroLog" + yyyyMMdd_HHmmss + ".log". Two opens within the same second share a
      // name, and appending keeps both outputs.
      fileName = "dradatroLog" + dateFormat.format(new Date(System.currentTimeMillis())) + ".log";
      // Detaches and closes the previous file before a new one is attached, so a second configure
      // never writes to two files at once.
      if(logger != null && fileAppender != null)
      {
        synchronized (logger)
        {
          logger.removeAppender(fileAppender);
          try
          {
            fileAppender.close();
          }
          catch (Exception e)
          {
            Log.e("Log", "Log", e);
          }
        }
      }
      fileAppender = null;
      logger = LoggerFactory.getLogger();
      FileAppender appender = new FileAppender();
      appender.setAppend(true);
      appender.setFileName(fileName);
      // TRACE lets every level through to the file.
      logger.setLevel(Level.TRACE);
      try
      {
        appender.open();
        logger.addAppender(appender);
        fileAppender = appender;
      }
      catch (IOException e)
      {
        // With the logger cleared, the error call below can reach only the Android log, and only
        // if that output is enabled.
        logger = null;
        errorWithThrowable("Log", "Log", e);
      }
    }
  }

  /**
   * Builds "|\t" + timestamp + "|\t" + tag + "|\t" + text; for tag "Net" and text "ok" that gives
   * "|\t<yyyyMMdd_HHmmss>|\tNet|\tok".
   */
  private static final CharSequence formatMessage(String TAG, String text)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("|\t");
    builder.append(formatTimestamp(System.currentTimeMillis()));
    builder.append("|\t");
    builder.append(TAG);
    builder.append("|\t");
    builder.append(text);
    return builder;
  }

  private static final CharSequence formatMessageWithThrowable(String TAG, String text, Throwable t)
  {
    StringBuilder builder = new StringBuilder(formatMessage(TAG, text));
    builder.append("\r\n");
    builder.append(formatStackTrace(t));

    return builder;
  }

  private static final CharSequence formatTimestamp(long dasTime)
  {
    return dateFormat.format(new Date(dasTime));
  }

  /**
   * Each frame becomes "|||at Class.method(File:line)" plus CRLF, after a first line holding the
   * message. Causes follow recursively after a "caused by:" line.
   */
  private static final CharSequence formatStackTrace(Throwable t)
  {
    if (t == null)
    {
      return "exception == null";
    }

    StringBuilder result = new StringBuilder();
    result.append("|||");
    result.append(t.getMessage());
    result.append("\r\n");
    for (StackTraceElement element : t.getStackTrace())
    {
      result.append("|||");
      result.append("at ").append(element.getClassName()).append(".");
      result.append(element.getMethodName()).append("(").append(element.getFileName()).append(":");
      result.append(element.getLineNumber()).append(")").append("\r\n");
    }
    if (t.getCause() != null)
    {
      result.append("\r\ncaused by:\r\n").append(formatStackTrace(t.getCause()));
    }
    return result; 
  }
}
