/*
 * Callback that reports bytes read so far, total length, and completion.
 */
package com.quarilor.core.net.download;

public interface ProgressResponseListener {
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
