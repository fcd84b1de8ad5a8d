package app.link.internal

// Runs a fresh copy of the engine's foreground event coroutine for [url].
internal class StartSessionCoroutine internal constructor(
    private val engine: AppForegroundTracker,
    private val url: String,
) {
    suspend operator fun invoke() {
        // A new instance that shares only the manager, so setting url leaves the engine's own
        // coroutine untouched.
        val workerRunner = ForegroundEventCoroutine(engine.foregroundEventCoroutine.controller)
        workerRunner.url = url
        workerRunner.invoke()
    }
}
