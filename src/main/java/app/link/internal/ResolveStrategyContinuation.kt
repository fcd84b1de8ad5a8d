/*
 * Runs strategy resolution as a standalone object and passes the resolver's Result back unchanged.
 */
package app.link.internal

// Suspending bridge into a [LinkStrategyResolver].
internal class ResolveStrategyContinuation internal constructor(
    private val strategyResolver: LinkStrategyResolver,
) {
    suspend fun run(): Result<Any?> {
        return strategyResolver.resolveStrategy()
    }
}
