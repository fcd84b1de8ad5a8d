/*
 * Builds a new RequestHeadersProvider on each call from owner's fields. owner.appContext must be
 * non-null before the call.
 */
package app.link.internal

internal class StoreFactory(
    private val owner: SdkComponents,
) : () -> RequestHeadersProvider {
    override fun invoke(): RequestHeadersProvider {
        return RequestHeadersProvider(
            owner.appContext!!,
            owner.config,
            owner.deviceIdentity,
        )
    }
}
