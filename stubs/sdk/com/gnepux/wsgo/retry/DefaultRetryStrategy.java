// Stand-in for WsGo's DefaultRetryStrategy (not served): waits 1, 2, 4 ... seconds, at most 30.
package com.gnepux.wsgo.retry;

public class DefaultRetryStrategy implements RetryStrategy {

    @Override
    public long onRetry(long retryCount) {
        return Math.min(30_000L, 1000L << Math.min(retryCount, 5));
    }
}
