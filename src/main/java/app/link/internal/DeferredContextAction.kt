package app.link.internal

// Runs the resolver's fallback lookup with the resolver's own context.
internal class DeferredContextAction(private val host: IdentifierResolver) {
    /**
     * Reads host.context when run, not when this is constructed.
     */
    suspend fun invoke(): String? = host.asidFallback(host.context)
}
