package app.link.internal

/**
 * Builds the LinkAccountModule on the shared page fetcher, creating that fetcher first if needed.
 */
internal class SessionFactory(private val owner: SdkComponents) : () -> LinkAccountModule {
    override fun invoke(): LinkAccountModule = LinkAccountModule(
    owner.pageFetcher.value,
)
}
