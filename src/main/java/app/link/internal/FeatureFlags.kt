/*
 * A serializable feature switch; a missing displayPayoutStructure decodes as off.
 */
package app.link.internal

import kotlinx.serialization.Serializable

@Serializable
data class FeatureFlags(val displayPayoutStructure: Boolean = false)
