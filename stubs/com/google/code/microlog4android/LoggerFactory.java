// Stand-in for microlog4android's LoggerFactory: gives out loggers.
package com.google.code.microlog4android;

public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger() {
        return new Logger();
    }
}
