/*
 * @file:JvmName exposes these functions to Java as the class GartelorLogging. Each extension needs
 * its own JvmName (verboseTo and so on) because it compiles to the same static signature as the
 * top-level function of the same name that takes the logger as its first parameter.
 */
@file:JvmName("GartelorLogging")

package co.gartelor.link.api

// Kotlin forms of the GartelorLoggerKt helpers, which they call, used both as logger.info(tag, msg)
// and as info(logger, tag, msg). A null logger logs nothing.

@JvmName("verboseTo")
fun GartelorLogger?.verbose(tag: String, msg: String) {
    // this?.let skips the call when the receiver is null, so GartelorLoggerKt is never handed a
    // null logger.
    this?.let { GartelorLoggerKt.verbose(it, tag, msg) }
}

@JvmName("debugTo")
fun GartelorLogger?.debug(tag: String, msg: String) {
    this?.let { GartelorLoggerKt.debug(it, tag, msg) }
}

@JvmName("infoTo")
fun GartelorLogger?.info(tag: String, msg: String) {
    this?.let { GartelorLoggerKt.info(it, tag, msg) }
}

@JvmName("warningTo")
fun GartelorLogger?.warning(tag: String, msg: String) {
    this?.let { GartelorLoggerKt.warning(it, tag, msg) }
}

@JvmName("errorTo")
fun GartelorLogger?.error(tag: String, msg: String) {
    this?.let { GartelorLoggerKt.error(it, tag, msg) }
}

/**
 * This delegates to the extension, which does the null check.
 */
fun verbose(logger: GartelorLogger?, tag: String, msg: String) = logger.verbose(tag, msg)

fun debug(logger: GartelorLogger?, tag: String, msg: String) = logger.debug(tag, msg)

fun info(logger: GartelorLogger?, tag: String, msg: String) = logger.info(tag, msg)

fun warning(logger: GartelorLogger?, tag: String, msg: String) = logger.warning(tag, msg)

fun error(logger: GartelorLogger?, tag: String, msg: String) = logger.error(tag, msg)
