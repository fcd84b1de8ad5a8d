/*
 * Contract for a socket connection: connect from an HTTP request while a listener receives events,
 * send messages with a boolean result, then disconnect.
 */
package com.syretix.gdk.net.base.ws.engine;

import com.syretix.gdk.net.base.http.data.HttpRequest;
import com.syretix.gdk.net.base.ws.data.SocketMessage;

import org.jetbrains.annotations.NotNull;

public interface SocketEngine {

    public void connect(@NotNull HttpRequest request,
                        @NotNull SocketEngineListener listener);

    public boolean send(@NotNull SocketMessage message);

    public void disconnect();
}
