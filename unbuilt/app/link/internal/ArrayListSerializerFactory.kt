/*
 * Supplies a serializer for lists of StoredEvent whose elements are encoded with
 * TrackingEventSerializer.
 */
package app.link.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

private object ArrayListSerializerFactory : () -> KSerializer<List<StoredEvent>> {
    override fun invoke(): KSerializer<List<StoredEvent>> {
        return ListSerializer(TrackingEventSerializer)
    }
}
