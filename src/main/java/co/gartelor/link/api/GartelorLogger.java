/*
 * Defines the callback that receives a log level, tag and message. The Companion holds two
 * ready-made loggers: one discards every message, and the other forwards each level to the
 * matching android.util.Log method.
 */
package co.gartelor.link.api;

import android.util.Log;

import org.jetbrains.annotations.NotNull;

public interface GartelorLogger {
    @NotNull
    Companion Companion = new Companion();

    /**
     * Print out a log message with your custom log method.
     *
     * @param level The log level.
     * @param tag The log tag.
     * @param msg The log message.
     */
    void log(@NotNull GartelorLogLevel level, @NotNull String tag, @NotNull String msg);

    /**
     * Both the interface constant and Instance are separate Companion objects, but getNoOp and
     * getDebug read static fields, so either object returns the same two loggers.
     */
    final class Companion {
        public final static Companion Instance = new Companion();

        private Companion() {}

        /**
         * Implements log with an empty body, so every call is discarded whatever the level.
         */
        public static final GartelorLogger noOpLogger = new GartelorLogger() {
            @Override
            public void log(@NotNull GartelorLogLevel level, @NotNull String tag, @NotNull String msg) {}
        };

        public final @NotNull GartelorLogger getNoOp() {
            return noOpLogger;
        }

        public static final GartelorLogger debugLogger = new GartelorLogger() {
            @Override
            public void log(@NotNull GartelorLogLevel level, @NotNull String tag, @NotNull String msg) {
                // Each of the five levels maps to one Log priority. A level not listed here logs
                // nothing.
                switch (level) {
                    case VERBOSE:
                        android.util.Log.v(tag, msg); break;
                    case DEBUG:
                        android.util.Log.d(tag, msg); break;
                    case INFO:
                        android.util.Log.i(tag, msg); break;
                    case WARNING:
                        android.util.Log.w(tag, msg); break;
                    case ERROR:
                        android.util.Log.e(tag, msg); break;
                }
            }
        };

        public final @NotNull GartelorLogger getDebug() {
            return debugLogger;
        }
    }
}
