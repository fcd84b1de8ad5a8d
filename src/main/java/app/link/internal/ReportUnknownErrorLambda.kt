package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError

private class ReportUnknownErrorLambda {
    /**
     * Each call reports a new UnknownError instance.
     */
    suspend operator fun invoke() {
        GartelorLink.invokeOnError(GartelorLinkError.UnknownError())
    }
}
