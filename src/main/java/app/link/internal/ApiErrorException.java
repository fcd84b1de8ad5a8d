/*
 * Error carrying an HTTP code, title and description, where a null message becomes "Error: " plus
 * the code, e.g. "Error: 404".
 */
package app.link.internal;

public final class ApiErrorException extends ApiErrorBase {
    public ApiErrorException(int httpCode, String message, String title, String description) {
        super(httpCode, message == null ? "Error: " + httpCode : message, false, null, title, description);
    }
}
