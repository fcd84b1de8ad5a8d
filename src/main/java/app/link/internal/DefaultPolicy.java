/*
 * Class with no fields or methods besides the shared INSTANCE.
 */
package app.link.internal;

public final class DefaultPolicy {
   public static final DefaultPolicy INSTANCE = new DefaultPolicy();
}
