package co.gartelor.link.api

/**
 * Marks declarations meant for the SDK's own bridges, not for integrators.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING, message = "Internal SDK API")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION)
annotation class InternalSdkApi
