/*
 * Callbacks a SocketEngine listener receives: connection established, each incoming message, and
 * disconnection.
 */
package com.syretix.gdk.net.base.ws.engine;

import com.syretix.gdk.net.base.ws.data.SocketMessage;

import org.jetbrains.annotations.NotNull;

public interface SocketEngineListener {

    public void onConnected();

    public void onReceive(@NotNull SocketMessage message);

    public void onDisconnected();
}
