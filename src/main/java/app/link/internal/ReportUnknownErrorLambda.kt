package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError

/** What the init scope does with an exception nothing else caught: the host hears of an unknown error. */
internal suspend fun onUnhandledSdkException() = ReportUnknownErrorLambda()()

private class ReportUnknownErrorLambda {
    /**
     * Each call reports a new UnknownError instance.
     */
    suspend operator fun invoke() {
        GartelorLink.invokeOnError(GartelorLinkError.UnknownError())
    }
}
