/*
 * Builds a DeviceIdentity for the SDK. GAID and ASID are taken from Config when they are
 * non-blank, and are otherwise looked up automatically. Each lookup is gated by its flag in
 * OpportunisticIdCollection, and the GAID lookup also by the stored opt-out. OAID, ADID and AFID
 * are passed through from Config unchanged. Any lookup failure becomes null with a warning, but
 * cancellation still propagates to the caller.
 */
package app.link.internal

import android.content.Context
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.Config
import co.gartelor.link.api.info
import co.gartelor.link.api.warning
import java.util.concurrent.CancellationException

internal class IdentifierResolver(val context: Context, private val optOutUpdater: OptOutUpdater) {
  val asidFallback: suspend (Context) -> String? = { it.resolveAsid() }
  val gaidFallback: suspend (Context) -> String? = { GaidResolver.tryResolveGaid(it) }
  /**
   * A blank config value counts as absent, so gaid = " " triggers the lookup. The GAID lookup
   * finishes before the ASID lookup starts.
   */
  suspend fun resolveIds(config: Config, ids: OpportunisticIdCollection): DeviceIdentity {
    val gaid = config.gaid?.takeIf { it.isNotBlank() } ?: resolveGaid(ids)
    val asid = config.asid?.takeIf { it.isNotBlank() } ?: resolveAsid(ids)
    return DeviceIdentity(
      gaid = gaid,
      asid = asid,
      oaid = config.oaid,
      adid = config.adid,
      afid = config.afid,
    )
  }

  private suspend fun resolveGaid(ids: OpportunisticIdCollection): String? {
    if (!ids.advertisingIds) return null
    // The opt-out is read only after the advertisingIds flag allows the lookup. When opted out, no
    // lookup runs and the result is null.
    if (optOutUpdater.loadOptOut()) {
      info(GartelorLink.logger, "GartelorLink.Lifecycle", "GAID auto-resolve skipped: user has opted out of ad tracking")
      return null
    }
    return resolveWithFallback("GAID") { ContextInvoker(this).invoke() }
      ?.also { info(GartelorLink.logger, "GartelorLink.Lifecycle", "GAID resolved automatically") }
  }

  internal suspend fun resolveAsid(ids: OpportunisticIdCollection): String? {
    if (!ids.vendorIds) return null
    // Only the vendorIds flag gates this lookup.
    return resolveWithFallback("ASID") { DeferredContextAction(this).invoke() }
      ?.also { info(GartelorLink.logger, "GartelorLink.Lifecycle", "ASID resolved automatically") }
  }

  /**
   * Runs [block] and maps any failure other than cancellation to `null`, logging a warning
   * tagged with [source]. Cancellation is rethrown.
   *
   * `runCatching` is not used here because it would also swallow [CancellationException].
   */
  private suspend fun resolveWithFallback(
    source: String,
    block: suspend () -> String?,
  ): String? =
    try {
      block()
    } catch (cancellation: CancellationException) {
      throw cancellation
    } catch (failure: Throwable) {
      // If the failure has no message, the template prints the word null.
      warning(GartelorLink.logger, "GartelorLink.Lifecycle", "$source auto-resolve failed unexpectedly: ${failure.message}")
      null
    }
}
