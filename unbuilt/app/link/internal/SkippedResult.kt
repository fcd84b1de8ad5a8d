/*
 * Notification outcome that carries its skip reason and prints as Skipped(reason=...).
 */
package app.link.internal

internal data class SkippedResult(
    val reason: MessageType,
) : NotificationBase() {

    override fun toString(): String = "Skipped(reason=$reason)"
}
