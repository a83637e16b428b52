// Stand-in for microlog4android's Level (the library is not served by a registry): log levels,
// lowest first.
package com.google.code.microlog4android;

public enum Level {
    TRACE, DEBUG, INFO, WARN, ERROR, FATAL
}
