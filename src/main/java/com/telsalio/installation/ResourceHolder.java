/*
 * Declares a final class whose only constructor is private, so outside code cannot instantiate it.
 */
package com.telsalio.installation;

public final class ResourceHolder {
    private ResourceHolder() {}
}
