// Stand-in for microlog4android's Logger: hands each message at or above its level to its
// appenders.
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.FileAppender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only a FileAppender can be added here, where the library takes any Appender.
 */
public class Logger {
    private final List<FileAppender> appenders = new CopyOnWriteArrayList<FileAppender>();
    private Level level = Level.DEBUG;

    public void setLevel(Level level) {
        this.level = level;
    }

    public void addAppender(FileAppender appender) {
        appenders.add(appender);
    }

    public void removeAppender(FileAppender appender) {
        appenders.remove(appender);
    }

    public void log(Level messageLevel, Object message) {
        if (messageLevel.ordinal() < level.ordinal()) {
            return;
        }
        for (FileAppender appender : appenders) {
            appender.doLog(messageLevel, message);
        }
    }
}
