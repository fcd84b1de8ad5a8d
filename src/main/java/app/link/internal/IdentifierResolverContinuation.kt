package app.link.internal

internal class IdentifierResolverContinuation(
    private val owner: IdentifierResolver,
) {
    /**
     * Asks with the default collection (vendor ids on) and returns resolveAsid's result as is,
     * which may be null.
     */
    suspend fun resume(): String? {
        return owner.resolveAsid(OpportunisticIdCollection())
    }
}
