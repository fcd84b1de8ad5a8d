package app.link.internal;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

import org.jetbrains.annotations.NotNull;

public final class RewardHubClosedEvent extends LinkEvent {
   // Shared instance of the event
   @NotNull
   public static final RewardHubClosedEvent INSTANCE = new RewardHubClosedEvent();
   // Parameters for the event, which is an empty JsonObject
   @NotNull
   public static final JsonObject params = new JsonObjectBuilder().build();


   public RewardHubClosedEvent() {
      // This is the event name passed to LinkEvent; toString gives the shorter label
      // RewardHubClosed instead.
      super("link_reward_hub_closed");
   }

   @NotNull
   @Override
   public JsonObject getPayload() {
      // Every payload is the same shared empty object.
      return params;
   }

   @NotNull
   @Override
   public String toString() {
      return "RewardHubClosed";
   }
}
