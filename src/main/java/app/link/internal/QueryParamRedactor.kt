package app.link.internal

/** Replaces the value of a captured secret key with a fixed mask (group 1 = key). */
internal object QueryParamRedactor : (MatchResult) -> String {
    fun redactMatch(match: MatchResult): String {
        val key = match.groupValues[1]
        // The key is kept and only the value is hidden: "token=abc" becomes "token=***".
        return "$key=***"
    }

    override fun invoke(match: MatchResult): String = redactMatch(match)
}
