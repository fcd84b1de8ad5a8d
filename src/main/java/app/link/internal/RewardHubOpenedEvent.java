/*
 * Event named link_reward_hub_opened whose payload is an empty JSON object, used as one shared
 * instance.
 */
package app.link.internal;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class RewardHubOpenedEvent extends LinkEvent {
    public static final RewardHubOpenedEvent INSTANCE = new RewardHubOpenedEvent();
    /**
     * Built once and returned by every getPayload call.
     */
    public static final JsonObject payload = new JsonObjectBuilder().build();

    public RewardHubOpenedEvent() {
        super("link_reward_hub_opened");
    }

    @Override
    public JsonObject getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "RewardHubOpened";
    }
}
