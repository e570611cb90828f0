// Stand-in for WsGo's JWebSocket (com.gnepux:wsgo-jwebsocket, not served): WsGo's socket, built on
// Java-WebSocket. WsGo drives it; each connect() opens a new client, and only the newest client's
// events reach the listener.
package com.gnepux.wsgo.jwebsocket;

import com.gnepux.wsgo.EventListener;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Collections;

public class JWebSocket {

    private WebSocketClient client;

    public static JWebSocket create() {
        return new JWebSocket();
    }

    /** Opens a connection in the background; the listener gets its events on the socket's thread. */
    public synchronized void connect(String url, long connectTimeout, long pingInterval, final EventListener listener) {
        WebSocketClient old = client;
        client = null;
        if (old != null) {
            old.close(1000, "reconnect");
        }
        try {
            client = new WebSocketClient(new URI(url), new Draft_6455(), Collections.<String, String>emptyMap(),
                    (int) connectTimeout) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    if (current(this)) {
                        listener.onConnect();
                    }
                }

                @Override
                public void onMessage(String message) {
                    if (current(this)) {
                        listener.onMessage(message);
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    if (current(this)) {
                        listener.onClose(code, reason);
                    }
                }

                @Override
                public void onError(Exception ex) {
                    if (current(this)) {
                        listener.onDisConnect(ex);
                    }
                }
            };
        } catch (Exception e) {
            listener.onDisConnect(e);
            return;
        }
        setPingInterval(pingInterval);
        client.connect();
    }

    private synchronized boolean current(WebSocketClient c) {
        return c == client;
    }

    /** In milliseconds. */
    public synchronized void setPingInterval(long pingInterval) {
        if (client != null) {
            client.setConnectionLostTimeout((int) Math.max(1, pingInterval / 1000));
        }
    }

    public synchronized boolean send(String text) {
        if (client == null || !client.isOpen()) {
            return false;
        }
        client.send(text);
        return true;
    }

    public synchronized void close(int code, String reason) {
        if (client != null) {
            client.close(code, reason);
        }
    }
}
