package app.link.internal;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for events created without a name.
 */
public abstract class BaseEvent extends LinkEvent {
   // An empty JsonObject for events without parameters.
   @NotNull
   public static final JsonObject emptyParams = new JsonObjectBuilder().build();

   /**
    * Passes a null name to LinkEvent, so events built on this class carry no name of their own.
    */
   protected BaseEvent() {
      super(null);
   }
}
