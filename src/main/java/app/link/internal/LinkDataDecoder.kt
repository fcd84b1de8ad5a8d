/*
 * Decodes JSON text into SerializableRoot with NetworkClient's shared Json; malformed input
 * throws.
 */
package app.link.internal

val linkDataDecoder: (String) -> SerializableRoot = { text ->
    NetworkClient.json.decodeFromString(SerializableRoot.serializer(), text)
}
