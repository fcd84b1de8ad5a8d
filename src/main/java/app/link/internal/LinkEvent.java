/*
 * Base for named events, with each subclass supplying its JSON payload.
 */
package app.link.internal;

import kotlinx.serialization.json.JsonObject;

public abstract class LinkEvent {
    public final String eventName;

    public LinkEvent(String eventName) {
        this.eventName = eventName;
    }

    public abstract JsonObject getPayload();
}
