/*
 * Regex replacement yielding a JSON pair: first captured group as key, value "***".
 */
package app.link.internal

import kotlin.text.MatchResult

internal object ValueMasker : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence = "\"${match.groupValues[1]}\":\"***\""
}
