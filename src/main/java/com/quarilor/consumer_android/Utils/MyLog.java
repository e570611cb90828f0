package com.quarilor.consumer_android.Utils;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class MyLog {
    private static final String TAG = "MyLog";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
