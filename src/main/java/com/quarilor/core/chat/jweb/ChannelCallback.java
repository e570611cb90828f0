/*
 * Channel callbacks: each incoming text, a disconnect with its cause, and a close.
 */
package com.quarilor.core.chat.jweb;

public interface ChannelCallback {

    void onMessage(String wsMessage);

    void onDisconnect(Throwable tr);

    void onClose(int code, String reason);
}
