package app.link.internal

/** Fetches the account's link state; failures come back mapped to GartelorLinkError. */
internal class LinkAccountModule(val client: PageFetcher) {
    suspend fun fetch(): Result<SerializableRoot> = runOnIo { LinkStateRequest(this)() }
}
