package app.link.internal;

import org.jetbrains.annotations.NotNull;

public abstract class HashUtil {
   // Adds the string's hash to the current hash and multiplies the sum by the multiplier.
   public static int combineHash(@NotNull String value, int currentHash, int multiplier) {
      // Example: current 1, "a" hashing to 97, multiplier 31 gives 3038; overflow wraps silently.
      return (currentHash + value.hashCode()) * multiplier ; // Compute the combined hash
   }
}
