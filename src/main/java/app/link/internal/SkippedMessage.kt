package app.link.internal

/**
 * A message of the stream that was not delivered: malformed ([DismissEvent]), of an unknown type
 * ([UnknownTypeInfo]) or with an action the client does not support ([UnsupportedAction]).
 */
internal sealed class SkippedMessage {
    object DismissEvent : SkippedMessage()
}
