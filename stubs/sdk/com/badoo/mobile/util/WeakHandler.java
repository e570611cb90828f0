// Stand-in for Badoo's WeakHandler (android-weak-handler, not served): a Handler on the looper of
// the thread that creates it, here a thin wrapper over android.os.Handler.
package com.badoo.mobile.util;

import android.os.Handler;

public class WeakHandler {

    private final Handler handler;

    public WeakHandler() {
        handler = new Handler();
    }

    public WeakHandler(Handler.Callback callback) {
        handler = new Handler(callback);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }
}
