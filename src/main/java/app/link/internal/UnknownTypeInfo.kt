package app.link.internal

/**
 * ConfigState variant that carries the raw type string unchanged.
 */
data class UnknownType(val type: String) : ConfigState()
