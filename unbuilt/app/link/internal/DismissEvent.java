/*
 * Single shared DismissEvent, a ScreenEvent that declares no fields.
 */
package app.link.internal;

public final class DismissEvent extends ScreenEvent {
    public static final DismissEvent INSTANCE = new DismissEvent();
}
