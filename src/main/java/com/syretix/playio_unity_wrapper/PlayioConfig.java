/*
 * Immutable settings handed to the Unity wrapper: a client id and a log level that converts to an
 * Android log priority.
 */
package com.syretix.playio_unity_wrapper;

import android.util.Log;

public class PlayioConfig {
    public final String clientId;
    public final LogLevel logLevel;

    public PlayioConfig(String clientId, LogLevel logLevel) {
        this.clientId = clientId;
        this.logLevel = logLevel;
    }

    public enum LogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR,
        NONE;

        /**
         * Maps each level to the matching android.util.Log priority; NONE, and any unmatched
         * value, falls to Log.ASSERT, Android's highest priority, which lets the fewest messages
         * through a threshold.
         */
        public int toAndroidLogLevel() {
            switch (this) {
                case DEBUG:
                    return Log.DEBUG;
                case INFO:
                    return Log.INFO;
                case WARN:
                    return Log.WARN;
                case ERROR:
                    return Log.ERROR;
                case NONE:
                default:
                    return Log.ASSERT;
            }
        }
    }
}
