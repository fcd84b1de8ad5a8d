package app.link.internal;

import org.jetbrains.annotations.Nullable;

/**
 Error whose message is "Error: " followed by the status.
 */
public final class ApiError extends ApiErrorBase {
   public ApiError(int status, @Nullable Integer code, @Nullable String title, @Nullable String detail) {
      // Example: status 404 gives the message "Error: 404".
      super(status, "Error: " + status, true, code, title, detail);
   }
}
