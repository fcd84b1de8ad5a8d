package app.link.internal;

import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

import org.jetbrains.annotations.NotNull;

/**
 Base class for events created without a name.
 */
abstract class ParameterlessEvent extends LinkEvent {
   // An empty JsonObject for events without parameters.
   @NotNull
   public static final JsonObject emptyParams = new JsonObjectBuilder().build();

   /**
    * Passes a null name to LinkEvent; only classes in this package can extend this class.
    */
   protected ParameterlessEvent() {
      super(null);
   }
}
