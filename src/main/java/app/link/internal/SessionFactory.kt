package app.link.internal

/**
 * Builds the TaskRunner on the shared HTTP engine, creating that engine first if needed.
 */
internal class SessionFactory(private val owner: SdkComponents) : () -> TaskRunner {
    override fun invoke(): TaskRunner = TaskRunner(
    owner.httpClient.value,
)
}
