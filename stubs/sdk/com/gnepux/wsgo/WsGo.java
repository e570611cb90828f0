// Stand-in for WsGo (com.gnepux:wsgo, not served): a WebSocket client that reconnects by its retry
// strategy after a connection that it didn't close itself ends. The socket is Java-WebSocket; the
// URL goes through NetConfig.origin, so the api.origin setting points it at this machine.
package com.gnepux.wsgo;

import android.util.Log;

import com.quarilor.core.common.NetConfig;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WsGo {

    private static final String TAG = "WsGo";
    private static WsGo instance;

    private final WsConfig config;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> retry;
    private long pingInterval;
    private long retryCount;
    private boolean closing;

    private WsGo(WsConfig config) {
        this.config = config;
        this.pingInterval = config.pingInterval;
    }

    public static synchronized void init(WsConfig config) {
        if (instance != null) {
            instance.destroyInstance();
        }
        instance = new WsGo(config);
    }

    public static synchronized WsGo getInstance() {
        return instance;
    }

    public synchronized void connect() {
        closing = false;
        if (retry != null) {
            retry.cancel(false);
            retry = null;
        }
        log("connect " + config.url);
        config.webSocket.connect(NetConfig.origin(config.url), config.connectTimeout, pingInterval, relay);
    }

    public boolean send(String text) {
        boolean sent = config.webSocket.send(text);
        log("send " + sent + ": " + text);
        return sent;
    }

    public synchronized void changePingInterval(long interval, TimeUnit unit) {
        pingInterval = unit.toMillis(interval);
        config.webSocket.setPingInterval(pingInterval);
    }

    public synchronized void disconnect(int code, String reason) {
        closing = true;
        if (retry != null) {
            retry.cancel(false);
            retry = null;
        }
        config.webSocket.close(code, reason);
    }

    public void destroyInstance() {
        disconnect(1000, "destroy");
        scheduler.shutdownNow();
        synchronized (WsGo.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private synchronized void scheduleRetry() {
        if (closing || scheduler.isShutdown() || retry != null) {
            return;
        }
        long delay = config.retryStrategy.onRetry(retryCount++);
        log("reconnect in " + delay + " ms");
        retry = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (WsGo.this) {
                    retry = null;
                    if (!closing) {
                        connect();
                    }
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private void log(String text) {
        if (config.debug) {
            Log.d(TAG, text);
        }
    }

    private final EventListener relay = new EventListener() {
        @Override
        public void onConnect() {
            synchronized (WsGo.this) {
                retryCount = 0;
            }
            log("connected");
            if (config.eventListener != null) {
                config.eventListener.onConnect();
            }
        }

        @Override
        public void onMessage(String text) {
            if (config.eventListener != null) {
                config.eventListener.onMessage(text);
            }
        }

        @Override
        public void onClose(int code, String reason) {
            log("closed " + code + " " + reason);
            if (config.eventListener != null) {
                config.eventListener.onClose(code, reason);
            }
            scheduleRetry();
        }

        @Override
        public void onDisConnect(Throwable t) {
            log("error " + t);
            if (config.eventListener != null) {
                config.eventListener.onDisConnect(t);
            }
        }
    };
}
