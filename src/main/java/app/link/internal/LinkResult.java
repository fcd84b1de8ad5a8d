/*
 * Marker type for outcomes that screens deliver through onResult.
 */
package app.link.internal;

public interface LinkResult {
}
