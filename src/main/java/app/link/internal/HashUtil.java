package app.link.internal;

import org.jetbrains.annotations.NotNull;

public abstract class HashUtil {
   // Adds the string's hash to the current hash and multiplies the sum by the multiplier.
   public static int combineHash(@NotNull String $this$combineHash, int currentHash, int multiplier) {
      // Example: current 1, "a" hashing to 97, multiplier 31 gives 3038; overflow wraps silently.
      return (currentHash + $this$combineHash.hashCode()) * multiplier ; // Compute the combined hash
   }
}
