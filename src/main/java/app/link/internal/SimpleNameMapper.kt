/*
 * Maps a class to its simple name, or "?" when that is null.
 */
package app.link.internal

import kotlin.reflect.KClass

private object SimpleNameMapper : (KClass<*>) -> String {
    override fun invoke(kClass: KClass<*>): String = kClass.simpleName ?: "?"
}
