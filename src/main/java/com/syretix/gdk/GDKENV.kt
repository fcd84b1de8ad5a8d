package com.syretix.gdk

/**
 * The GDK's build environment, and where its backend is.
 */
object GDKENV {
    object BuildConfig {
        const val DEBUG: Boolean = false
        const val VERSION: String = "1.0.0"
    }

    /**
     * The setting "gdk.server" (a system property holding an origin such as
     * https://localhost:8443) moves every backend URL to that origin; unset, a URL stays as given.
     */
    fun backendUrl(url: String): String =
        System.getProperty("gdk.server")?.let { url.replaceFirst(Regex("^https://[^/]+"), it) } ?: url
}
