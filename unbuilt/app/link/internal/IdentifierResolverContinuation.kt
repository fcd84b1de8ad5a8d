package app.link.internal

class IdentifierResolverContinuation(
    private val owner: IdentifierResolver,
) {
    /**
     * Passes null and returns resolveAsid's result as is, which may be null.
     */
    suspend fun resume(): String? {
        return owner.resolveAsid(null)
    }
}
