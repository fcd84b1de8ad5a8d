package co.gartelor.link.api

/**
 * Severity of a log message passed to [GartelorLogger.log].
 */
enum class GartelorLogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
}
