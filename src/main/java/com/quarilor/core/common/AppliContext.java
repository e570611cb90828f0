/*
 * Holds one process-wide application Context; a second init, or a get before init, throws
 * IllegalStateException.
 */
package com.quarilor.core.common;

import android.content.Context;

/**
 * 获取全局Context的静态类,请使用{@link #init(Context)}初始化.
 */
public class AppliContext {
    public static Context mAppContext;

    public static void init(Context context) {
        if (mAppContext != null) {
            throw new IllegalStateException("set context duplicate");
        } else {
            // Keeps the application Context, not the caller's, so an Activity passed here is not
            // retained.
            AppliContext.mAppContext = context.getApplicationContext();
        }
    }

    public static Context get() {
        if (mAppContext != null) {
            return mAppContext;
        } else {
            throw new IllegalStateException("forget init?");
        }
    }
}
