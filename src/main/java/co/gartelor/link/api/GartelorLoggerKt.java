package co.gartelor.link.api;

import org.jetbrains.annotations.NotNull;

/**
 * Static helpers that fix the level and pass tag and message unchanged to the given logger.
 */
public final class GartelorLoggerKt {
    /**
     * Print out a verbose log message with your custom log method.
     *
     * @param tag The log tag.
     * @param msg The log message.
     */
    public static final void verbose(@NotNull GartelorLogger logger, @NotNull String tag, @NotNull String msg) {
        // No filtering happens in these helpers. Whether a message appears depends only on the
        // logger passed in.
        logger.log(GartelorLogLevel.VERBOSE, tag,msg);
    }

    /**
     * Print out a debug log message with your custom log method.
     *
     * @param tag The log tag.
     * @param msg The log message.
     */
    public static final void debug(@NotNull GartelorLogger logger, @NotNull String tag, @NotNull String msg) {
        logger.log(GartelorLogLevel.DEBUG, tag,msg);
    }

    /**
     * Print out an info log message with your custom log method.
     *
     * @param tag The log tag.
     * @param msg The log message.
     */
    public static final void info(@NotNull GartelorLogger logger, @NotNull String tag, @NotNull String msg) {
        logger.log(GartelorLogLevel.INFO, tag,msg);
    }

    /**
     * Print out an warning log message with your custom log method.
     *
     * @param tag The log tag.
     * @param msg The log message.
     */
    public static final void warning(@NotNull GartelorLogger logger, @NotNull String tag, @NotNull String msg) {
        logger.log(GartelorLogLevel.WARNING, tag,msg);
    }

    /**
     * Print out an error log message with your custom log method.
     *
     * @param tag The log tag.
     * @param msg The log message.
     */
    public static final void error(@NotNull GartelorLogger logger, @NotNull String tag, @NotNull String msg) {
        logger.log(GartelorLogLevel.ERROR, tag,msg);
    }
}
