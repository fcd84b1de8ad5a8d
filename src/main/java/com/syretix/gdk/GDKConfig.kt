/*
 * Holds immutable SDK settings that can only be made through Builder, because the constructor is
 * private. Builder starts at log level 8 with session logging enabled at 60 and 10 seconds. Each
 * setter returns the builder so calls can chain, and build copies the current values.
 */
package com.syretix.gdk

class GDKConfig private constructor(
    val logLevel: Int,
    val sessionLoggingOptions: SessionLoggingOption,
) {

    /**
     * A config holds exactly one of these two choices: Disabled or Enabled with its two second
     * values.
     */
    sealed interface SessionLoggingOption {
        object Disabled : SessionLoggingOption
        data class Enabled(
            val timeoutSeconds: Int,
            val interruptThresholdSeconds: Int
        ) : SessionLoggingOption
    }

    class Builder {
        private var logLevel: Int = 8
        private var sessionLoggingOptions: SessionLoggingOption =
            SessionLoggingOption.Enabled(60, 10)

        fun build(): GDKConfig = GDKConfig(
            logLevel = logLevel,
            sessionLoggingOptions = sessionLoggingOptions,
        )

        fun setLogLevel(logLevel: Int) = apply {
            this.logLevel = logLevel
        }

        fun setSessionLoggingOptions(options: SessionLoggingOption) = apply {
            sessionLoggingOptions = options
        }
    }
}
