/*
 * Class with no fields or methods; it carries no state.
 */
package app.link.internal;

public final class EmptyMarker {
}
