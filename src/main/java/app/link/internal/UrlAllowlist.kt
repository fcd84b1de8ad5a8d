package app.link.internal

import java.net.URI

/**
 * Validates URLs against the allowlist of trusted hosts ([TrustedDomains.TRUSTED_DOMAINS]):
 * HTTPS only, and the host must be a listed domain or one of its subdomains.
 */
internal object UrlAllowlist {

    fun isAllowedUrl(url: String): Boolean {
        return try {
            val uri = URI(url)
            val host = uri.host?.lowercase()
            val scheme = uri.scheme

            if (!"https".equals(scheme, ignoreCase = true)) return false
            if (host == null) return false

            // The ".$domain" suffix needs a dot boundary, so "notexample.com" does not pass for
            // "example.com".
            TrustedDomains.TRUSTED_DOMAINS.any { domain ->
                host == domain || host.endsWith(".$domain")
            }
        } catch (e: Exception) {
            // A URL that fails to parse is rejected, not thrown.
            false
        }
    }
}
