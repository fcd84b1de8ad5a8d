package app.link.internal

import kotlinx.serialization.Serializable

/** The offer of a linked account. */
@Serializable
internal data class Offer(val id: Long, val token: String)
