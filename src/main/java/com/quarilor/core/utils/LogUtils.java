package com.quarilor.core.utils;

import android.util.Log;

/**
 * 日志工具，可整体开关
 */
public class LogUtils {

    private static final String TAG = "LogUtils";
    private static final Config CONFIG = new Config();

    public static Config getConfig() {
        return CONFIG;
    }

    /**
     * 各参数以空格连接输出；最后一个参数是异常时带上其堆栈
     */
    public static void d(Object... contents) {
        if (!CONFIG.logSwitch || contents == null) {
            return;
        }
        int count = contents.length;
        Throwable tr = null;
        if (count > 0 && contents[count - 1] instanceof Throwable) {
            tr = (Throwable) contents[count - 1];
            count--;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(contents[i]);
        }
        Log.d(TAG, sb.toString(), tr);
    }

    public static class Config {
        private boolean logSwitch = true;

        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }
    }
}
