/*
 * Accepts a string, discards it and returns Unit.
 */
package app.link.internal

private object StringIgnorer : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
