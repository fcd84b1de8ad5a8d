package app.link.internal

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves the ASID string. Prefers [AdServicesAsidResolver]; falls back to
 * [PlayServicesAsidLoader] on the IO dispatcher when it returns null. Returns
 * null when both are unavailable.
 */
internal suspend fun Context.resolveAsid(): String? = AdServicesAsidResolver.resolveAsid(this)
    ?: withContext(Dispatchers.IO) { PlayServicesAsidLoader(this@resolveAsid)(this) }
