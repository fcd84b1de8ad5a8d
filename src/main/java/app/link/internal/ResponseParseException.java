package app.link.internal;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Exception thrown when a response cannot be parsed.
 */
public final class ResponseParseException extends IOException {
   public ResponseParseException(int code, @NotNull String url, @NotNull Throwable cause) {
      // Example: code 500 gives "Failed to parse response [500] for " followed by the url.
      super("Failed to parse response [" + code + "] for " + url, cause);
   }
}
