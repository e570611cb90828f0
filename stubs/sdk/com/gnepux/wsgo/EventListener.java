// Stand-in for WsGo's EventListener (com.gnepux:wsgo, not served): the events of a WebSocket.
package com.gnepux.wsgo;

public interface EventListener {

    void onConnect();

    void onMessage(String text);

    void onClose(int code, String reason);

    void onDisConnect(Throwable t);
}
