package app.link.internal

/**
 * An action whose type the client does not support.
 */
internal data class UnsupportedAction(
    val type: String,
) : SkippedMessage()
