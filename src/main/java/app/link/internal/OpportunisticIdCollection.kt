package app.link.internal

import kotlinx.serialization.Serializable

/**
 * Each flag switches one kind of id collection. The defaults enable both advertising and vendor
 * id collection.
 */
@Serializable
data class OpportunisticIdCollection(val advertisingIds: Boolean = true, val vendorIds: Boolean = true)
