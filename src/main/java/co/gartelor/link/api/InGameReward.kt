/*
 * Holds a single reward entry: a numeric amount paired with a code string.
 */
package co.gartelor.link.api

data class InGameReward(
    val amount: Double,
    val code: String
)
