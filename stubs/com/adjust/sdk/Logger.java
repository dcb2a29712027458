// Stand-in for the Adjust SDK Logger: the SDK's own logging, silent here because the stand-in does nothing to log.
package com.adjust.sdk;

public class Logger {

    public enum LogLevel {
        DEBUG, ERROR
    }

    Logger() {
    }

    public void setLogLevel(LogLevel logLevel) {
    }
}
