/*
 * Event named link_offer_closed whose payload is an empty JSON object, used as one shared
 * instance.
 */
package app.link.internal;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class OfferClosedEvent extends LinkEvent {
    public static final OfferClosedEvent INSTANCE = new OfferClosedEvent();
    /**
     * Built once, so every getPayload call returns this same empty object.
     */
    public static final JsonObject payload = new JsonObjectBuilder().build();

    public OfferClosedEvent() {
        super("link_offer_closed");
    }

    @Override
    public JsonObject getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "OfferClosed";
    }
}
