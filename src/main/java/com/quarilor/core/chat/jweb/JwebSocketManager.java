/*
 * Keeps one process-wide WebSocket client to the NetConfig.WS origin and forwards its open,
 * message, close and error events to the EventListener. setEventListener has to be called before
 * initSocketClient, because the callbacks call the listener directly. initSocketClient builds the
 * client and connects on a background thread; every close then schedules a delayed reconnect of
 * that same client. send drops messages while there is no open client. closeConnect clears the
 * client field, so pending reconnects skip it. Once posted, the heartbeat runnable checks the
 * client every period and reconnects it or rebuilds it.
 */
package com.quarilor.core.chat.jweb;

import android.util.Log;

import com.badoo.mobile.util.WeakHandler;
import com.gnepux.wsgo.EventListener;
import com.quarilor.core.common.NetConfig;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

public class JwebSocketManager {

    String TAG="jjjj";
    WebSocketClient client;
    /**
     * Ten seconds in milliseconds (10 × 1000 = 10000), used both as the heartbeat interval and as
     * the delay before a reconnect.
     */
    private static final long HEART_BEAT_RATE = 10 * 1000;
    EventListener mEventListener;

    /**
     * Holder-class idiom: INSTANCE is created when getInstance first loads SingletonHolder, and
     * class initialisation makes that happen only once, even across threads.
     */
    public static JwebSocketManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final JwebSocketManager INSTANCE = new JwebSocketManager();
    }

    /**
     * Each call assigns a new client to the field without closing the previous one.
     */
    public void initSocketClient() {
        try {
            // If the URI cannot be parsed, the exception is caught below, the field keeps its
            // previous value and no connection is started.
            URI uri = new URI(NetConfig.origin(NetConfig.WS));
            client = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    mEventListener.onConnect();
                }

                @Override
                public void onMessage(String message) {
                    mEventListener.onMessage(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // A close ends in a reconnect attempt on the same client. An error that ends
                    // the connection is followed by onClose, so it does not reconnect itself.
                    mEventListener.onClose(code, reason);

                    // Passes this client rather than the field, so reconnectWs can tell whether
                    // the client is still the current one.
                    reconnectWs(this);
                }

                @Override
                public void onError(Exception ex) {
                    mEventListener.onDisConnect(ex);
                }

                @Override
                public void onWebsocketPong(WebSocket conn, Framedata f) {
                    // Calls super first so the library's own pong handling still runs before the
                    // log line.
                    super.onWebsocketPong(conn, f);
                    Log.d(TAG, "onWebsocketPong");
                }
            };

            //启动一个新线程连接服务器
            connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void setEventListener(EventListener mEventListener) {
        this.mEventListener = mEventListener;
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public void send(String msg) {
        // Messages are silently dropped when there is no client or it has closed.
        if (client != null && !client.isClosed()) {
            client.send(msg);
        }
    }

    /**
     * connectBlocking waits for the handshake, so it runs on its own thread to keep the caller
     * from blocking. An interrupt is only printed.
     */
    private void connect() {
        new Thread() {
            @Override
            public void run() {
                try {
                    client.connectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 关闭连接
     */
    public void closeConnect() {
        // close() starts the closing handshake; the resulting onClose still calls reconnectWs,
        // which then finds that the client is no longer current.
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing the field in finally, even when close throws, is what makes pending
            // reconnect threads skip this client. It also makes the heartbeat build a new one.
            client = null;
        }
    }

    private WeakHandler mHandler = new WeakHandler();
    /**
     * Closed clients are reconnected and a null client is rebuilt. Clients that are connecting or
     * closing are only logged. Each run re-posts itself, so once started it repeats until removed
     * from the handler.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (client != null) {
                if (client.isClosed()) {
                    reconnectWs(client);
                    Log.e(TAG, "心跳包检测WebSocket连接状态：已关闭");
                } else if (client.isOpen()) {
                    Log.d(TAG, "心跳包检测WebSocket连接状态：已连接");
                } else {
                    Log.e(TAG, "心跳包检测WebSocket连接状态：已断开");
                }
            } else {
                //如果client已为空，重新初始化连接
                initSocketClient();
                Log.e(TAG, "心跳包检测WebSocket连接状态：client已为空，重新初始化连接");
            }

            //每隔一定的时间，对长连接进行一次心跳检测
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    /**
     * 开启重连
     */
    private void reconnectWs(final WebSocketClient c) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "开启重连");
                    // Waits one heartbeat period, so an unreachable server is not retried in a
                    // tight loop; after closeConnect() the client it was started for is no longer
                    // current and stays closed.
                    Thread.sleep(HEART_BEAT_RATE);
                    // Reference equality: a client replaced by initSocketClient or cleared by
                    // closeConnect is not reconnected.
                    if (c != null && c == client) {
                        c.reconnectBlocking();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
