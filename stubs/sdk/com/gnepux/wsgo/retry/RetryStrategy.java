// Stand-in for WsGo's RetryStrategy (not served): how long to wait before the next reconnect.
package com.gnepux.wsgo.retry;

public interface RetryStrategy {

    /** @return the wait in milliseconds before reconnect number {@code retryCount} (from 0). */
    long onRetry(long retryCount);
}
