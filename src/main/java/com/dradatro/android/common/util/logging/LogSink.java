/*
 * Contract for a logging back end: one configure switch for Android and file output, and a
 * tag-and-message method per level, each with an optional throwable variant.
 */
package com.dradatro.android.common.util.logging;

public interface LogSink
{
  public void configure(boolean androidLogEnabled, boolean fileLogEnabled);
  public void debug(String tag, String msg);
  public void debugWithThrowable(String tag, String msg, Throwable t);
  public void error(String tag, String msg);
  public void errorWithThrowable(String tag, String msg, Throwable t);
  public void info(String tag, String msg);
  public void verbose(String tag, String msg);
  public void warnWithThrowable(String tag, String msg, Throwable t);
  public void warning(String tag, String msg);
}
