package app.link.internal;

/**
 * An error answer of the link API: its status, whether the call may be retried, and the details the
 * answer carried.
 */
public abstract class ApiErrorBase extends Exception {
    private final int statusCode;
    private final boolean isRetryable;
    private final Integer retryAfterSeconds;
    private final String timestamp;
    private final String path;

    protected ApiErrorBase(int statusCode, String message, boolean isRetryable, Integer retryAfterSeconds,
                           String timestamp, String path) {
        super(message);
        this.statusCode = statusCode;
        this.isRetryable = isRetryable;
        this.retryAfterSeconds = retryAfterSeconds;
        this.timestamp = timestamp;
        this.path = path;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isRetryable() {
        return isRetryable;
    }

    public Integer getRetryAfterSeconds() {
        return retryAfterSeconds;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPath() {
        return path;
    }
}
