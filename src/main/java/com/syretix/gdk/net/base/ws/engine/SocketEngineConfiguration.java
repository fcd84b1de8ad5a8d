/*
 * Base socket engine configuration with no settings, bounding the type parameter of
 * SocketEngineFactory.
 */
package com.syretix.gdk.net.base.ws.engine;

public class SocketEngineConfiguration {

    public SocketEngineConfiguration() {
    }
}
