// Stand-in for WsGo's WsConfig (com.gnepux:wsgo, not served): the settings of a WsGo connection.
package com.gnepux.wsgo;

import com.gnepux.wsgo.jwebsocket.JWebSocket;
import com.gnepux.wsgo.retry.DefaultRetryStrategy;
import com.gnepux.wsgo.retry.RetryStrategy;

public class WsConfig {

    final boolean debug;
    final String url;
    final long connectTimeout;
    final long pingInterval;
    final JWebSocket webSocket;
    final RetryStrategy retryStrategy;
    final EventListener eventListener;

    private WsConfig(Builder b) {
        debug = b.debug;
        url = b.url;
        connectTimeout = b.connectTimeout;
        pingInterval = b.pingInterval;
        webSocket = b.webSocket != null ? b.webSocket : JWebSocket.create();
        retryStrategy = b.retryStrategy != null ? b.retryStrategy : new DefaultRetryStrategy();
        eventListener = b.eventListener;
    }

    public static class Builder {

        private boolean debug;
        private String url;
        private long connectTimeout = 10_000;
        private long pingInterval = 60_000;
        private JWebSocket webSocket;
        private RetryStrategy retryStrategy;
        private EventListener eventListener;

        public Builder debugMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /** In milliseconds. */
        public Builder setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /** Java-WebSocket has no read timeout: the ping interval finds a dead connection. */
        public Builder setReadTimeout(long readTimeout) {
            return this;
        }

        /** Java-WebSocket has no write timeout: the ping interval finds a dead connection. */
        public Builder setWriteTimeout(long writeTimeout) {
            return this;
        }

        /** In milliseconds; pings go out at this interval and a connection without pongs closes. */
        public Builder setPingInterval(long pingInterval) {
            this.pingInterval = pingInterval;
            return this;
        }

        public Builder setWebSocket(JWebSocket webSocket) {
            this.webSocket = webSocket;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setEventListener(EventListener eventListener) {
            this.eventListener = eventListener;
            return this;
        }

        public WsConfig build() {
            return new WsConfig(this);
        }
    }
}
