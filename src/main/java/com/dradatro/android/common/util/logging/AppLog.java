/*
 * Routes every static logging call to one swappable LogSink held in a static field, so callers
 * never need a reference to the concrete logger. Until setLogger runs, the default sink discards
 * every message and every configure call. configure is passed only to the sink current at that
 * moment, so call setLogger first and configure after it. A later setLogger does not carry over
 * that configuration.
 */
package com.dradatro.android.common.util.logging;

import android.content.Context;

public class AppLog
{
  /**
   * Default sink whose methods all do nothing, so logging before setLogger is silent rather than
   * failing on a null delegate.
   */
  private static LogSink delegate = new LogSink()
  {
    @Override
    public void configure(boolean AndroidLogEnabled, boolean fileLogEnabled){
    }
    
    @Override
    public void debug(String tag, String msg)
    {
    }
    
    @Override
    public void debugWithThrowable(String tag, String msg, Throwable t)
    {
    }
    
    @Override
    public void error(String tag, String msg)
    {
    }
    
    @Override
    public void errorWithThrowable(String tag, String msg, Throwable t)
    {
    }

    @Override
    public void info(String tag, String msg)
    {
    }

    @Override
    public void verbose(String tag, String msg)
    {
    }

    @Override
    public void warnWithThrowable(String tag, String msg, Throwable t)
    {
    }

    @Override
    public void warning(String tag, String msg)
    {
    }
  };
  
  public static void debug(String tag, String text)
  {
    delegate.debug(tag, text);
  }
  
  public static void debugWithThrowable(String tag, String msg, Throwable t)
  {
    delegate.debugWithThrowable(tag, msg, t);
  }
  
  public static void error(String tag, String text)
  {
    delegate.error(tag, text);
  }
  
  public static void errorWithThrowable(String tag, String msg, Throwable t)
  {
    delegate.errorWithThrowable(tag, msg, t);
  }

  public static void info(String tag, String text)
  {
    delegate.info(tag, text);
  }

  public static void verbose(String tag, String text)
  {
    delegate.verbose(tag, text);
  }

  public static void warnWithThrowable(String tag, String msg, Throwable t)
  {
    delegate.warnWithThrowable(tag, msg, t);
  }

  public static void warning(String tag, String text)
  {
    delegate.warning(tag, text);
  }

  /**
   * Settings reach only the current delegate; a sink installed later starts with its own flags.
   */
  public static void configure(boolean AndroidLogEnabled, boolean fileLogEnabled){
    delegate.configure(AndroidLogEnabled, fileLogEnabled);
  }

  /**
   * Replaces the delegate for all later calls; the context argument is not used here.
   */
  public static void setLogger(Context context, LogSink logger)
  {
    delegate = logger;
  }
}
