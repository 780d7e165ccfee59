/*
 * Stand-in for Google Analytics v3 (Logger): the level below which hits are not logged.
 */
package com.google.analytics.tracking.android;

public class Logger {

    public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    private LogLevel logLevel = LogLevel.WARNING;

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    LogLevel getLogLevel() {
        return logLevel;
    }
}
