/*
 * Passes the host's own context to its gaidFallback and returns the nullable string.
 */
package app.link.internal

internal class ContextInvoker(private val host: IdentifierResolver) {
    suspend operator fun invoke(): String? = host.gaidFallback(host.context)
}
