package com.quarilor.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import com.quarilor.core.common.NetConfig;

public class Utils {

    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * debug 包按调试页（DebugSettingsActivity）保存的接口环境和日志开关运行
     */
    public static void checkDebugMode(Context context) {
        boolean isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (isDebug) {
            NetConfig.setBaseURL(SettingPreference.getCurrentEnv(context));
            LogUtils.getConfig().setLogSwitch(SettingPreference.getOpenLogPrint(context));
        }
    }
}
