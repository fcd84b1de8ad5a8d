/*
 * Supplies a serializer for lists of strings, typed as Any, so callers must cast it.
 */
package app.link.internal

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

internal object StringListSerializerProvider : () -> Any {
    override fun invoke(): Any =
        ListSerializer(String.serializer())
}
