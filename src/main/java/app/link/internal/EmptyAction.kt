/*
 * A shared no-argument function object whose invoke does nothing.
 */
package app.link.internal

object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
