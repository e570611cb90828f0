/*
 * Returns the reconnect delay in milliseconds by retry count: counts below 2 wait 0, counts below
 * 5 wait 5000, and later counts wait 10000.
 */
package com.quarilor.core.socket;

import com.gnepux.wsgo.retry.RetryStrategy;

public class DefaultRetryStrategy implements RetryStrategy {


    @Override
    public long onRetry(long retryCount) {
        if (retryCount < 2) {
            return 0;
        } else if (retryCount < 5) {
            return 5000;
        } else {
            return 10000;
        }
    }
}
