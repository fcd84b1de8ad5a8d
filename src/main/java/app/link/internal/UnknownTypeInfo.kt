package app.link.internal

/**
 * SkippedMessage variant that carries the raw type string unchanged.
 */
internal data class UnknownTypeInfo(val type: String) : SkippedMessage()
