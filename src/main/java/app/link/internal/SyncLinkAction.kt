package app.link.internal

/** The page asked for the link status to be synced. */
internal class SyncLinkAction(private val host: ActiveScreen) : () -> Unit {
    override fun invoke() = host.onSync()
}
