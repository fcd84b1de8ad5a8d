/*
 * Turns a JSON inbox response into a MessagesBatch by decoding the body as a MessagesEnvelope and
 * classifying each raw message by its "type" field as a notification, a reward grant or a skip
 * record. Results pass through the private ParsedMessage type, so each message lands in exactly
 * one of the three lists. The lists are returned with the envelope's next value. A malformed
 * message becomes a skip record rather than an error.
 */
package app.link.internal

import co.gartelor.link.api.InGameReward
import co.gartelor.link.api.InGameRewardGrant
import co.gartelor.link.api.LinkNotification
import co.gartelor.link.api.NotificationDisplay
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal object InboxParser {
    /**
     * A body that does not decode as the envelope makes decodeFromString throw, and the exception
     * leaves this method. Each list keeps the order its messages had in the response.
     */
    operator fun invoke(body: String): MessagesBatch {
        val payload = NetworkClient.json.decodeFromString<MessagesEnvelope>(body)
        val notifications = mutableListOf<LinkNotification>()
        val grants = mutableListOf<InGameRewardGrant>()
        val skipped = mutableListOf<SkippedMessage>()

        payload.messages.forEach { item ->
            when (val parsed = parseMessage(item)) {
                is ParsedMessage.NotificationItem -> notifications.add(parsed.value)
                is ParsedMessage.Grant -> grants.add(parsed.value)
                is ParsedMessage.Skipped -> skipped.add(parsed.skipped)
            }
        }

        return MessagesBatch(
            notifications = notifications,
            grants = grants,
            next = payload.next,
            skipped = skipped,
        )
    }

    private sealed interface ParsedMessage {
        data class NotificationItem(val value: LinkNotification) : ParsedMessage
        data class Grant(val value: InGameRewardGrant) : ParsedMessage
        data class Skipped(val skipped: SkippedMessage) : ParsedMessage
    }

    private fun parseMessage(element: JsonElement): ParsedMessage {
        // Non-object elements and objects without a string type are recorded as DismissEvent. An
        // unhandled type string, such as "survey", becomes UnknownTypeInfo carrying that string.
        val obj = element as? JsonObject ?: return ParsedMessage.Skipped(SkippedMessage.DismissEvent)
        val type = obj.stringField("type")
            ?: return ParsedMessage.Skipped(SkippedMessage.DismissEvent)
        return when (type) {
            "notification" -> parseNotification(obj)
            "inGameRewardGrant" -> parseGrant(obj)
            else -> ParsedMessage.Skipped(UnknownTypeInfo(type))
        }
    }

    private fun parseNotification(obj: JsonObject): ParsedMessage {
        // An allowed action type yields null; a missing or malformed action type is "unreadable".
        val actionType = obj["action"]?.takeIf { it !is JsonNull }
            ?.let { action ->
                val type = (action as? JsonObject)?.stringField("type")
                // For an action object with type t, the result is null when t is in allowedActions
                // and t otherwise. A string action, or one lacking a type, gives "unreadable". An
                // absent or JSON-null action also gives null, so the message goes on to be parsed.
                when {
                    type == null -> "unreadable"
                    type in JsonFieldUtils.allowedActions -> null
                    else -> type
                }
            }
        if (actionType != null) {
            return ParsedMessage.Skipped(UnsupportedAction(actionType))
        }

        val id = obj.stringField("id")
        val title = obj.stringField("title")
        val body = obj.stringField("body")
        val timestamp = obj.stringField("timestamp")
        // All four fields are required. Display and iconUrl are optional and passed on as read,
        // possibly null.
        if (id == null || title == null || body == null || timestamp == null) {
            return ParsedMessage.Skipped(SkippedMessage.DismissEvent)
        }

        return ParsedMessage.NotificationItem(
            LinkNotification(
                id = id,
                title = title,
                body = body,
                timestamp = timestamp,
                display = NotificationDisplay.fromString(obj.stringField("display")),
                iconUrl = obj.stringField("iconUrl"),
            )
        )
    }

    private fun parseGrant(obj: JsonObject): ParsedMessage {
        val grantId = obj.stringField("id")
            ?: return ParsedMessage.Skipped(SkippedMessage.DismissEvent)
        val grantTimestamp = obj.stringField("timestamp")
            ?: return ParsedMessage.Skipped(SkippedMessage.DismissEvent)
        val rewardsArray = obj["rewards"] as? JsonArray
            ?: return ParsedMessage.Skipped(SkippedMessage.DismissEvent)

        // The return inside map is non-local, so one unreadable reward discards the whole grant as
        // DismissEvent instead of dropping just that reward.
        val rewards = rewardsArray.map { reward ->
            parseReward(reward)
                ?: return ParsedMessage.Skipped(SkippedMessage.DismissEvent)
        }
        // An empty rewards array counts as malformed too.
        if (rewards.isEmpty()) return ParsedMessage.Skipped(SkippedMessage.DismissEvent)

        return ParsedMessage.Grant(
            InGameRewardGrant(
                id = grantId,
                timestamp = grantTimestamp,
                rewards = rewards,
            )
        )
    }

    private fun parseReward(item: JsonElement): InGameReward? {
        val obj = item as? JsonObject ?: return null
        // Amount must be an unquoted JSON number: 5 gives 5.0, while "5", true and null are
        // rejected. A value whose double parse is infinite, such as 1e999, is rejected as well.
        val amount = (obj["amount"] as? JsonPrimitive)
            ?.takeIf { !it.isString }
            ?.content
            ?.toDoubleOrNull()
            ?.takeIf { it.isFinite() }
            ?: return null
        val code = obj.stringField("code") ?: return null
        return InGameReward(amount = amount, code = code)
    }

    private fun JsonObject.stringField(name: String): String? = JsonFieldUtils.getStringField(this, name)
}
