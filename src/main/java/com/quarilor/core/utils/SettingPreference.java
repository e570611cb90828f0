/*
 * Reads and writes two debug settings, log printing and the selected network environment, in the
 * "user_setting" preferences file. Writes use commit, which saves synchronously before returning.
 */
package com.quarilor.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarilor.core.common.AppliContext;
import com.quarilor.core.common.NetConfig;

/**
 * 类描述：设置保存工具类
 */
public class SettingPreference {
    private static final String USER_SETTING = "user_setting";
    private final static String IS_OPEN_LOG_PRINT = "is_open_log";//是否开启打印log日志
    private static final String CURRENT_ENV = "CurrentEnv";

    /**
     * 获取是否开启打印Log
     */
    public static boolean getOpenLogPrint(
            final Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                USER_SETTING, Context.MODE_PRIVATE);
        // Log printing counts as on until a value has been saved.
        return settings.getBoolean(IS_OPEN_LOG_PRINT, true);
    }

    /**
     * 设置开启打印Log
     */
    public static void setOpenLogPrint(final Context context,
                                       final boolean isLogPrint) {
        SharedPreferences settings = context.getSharedPreferences(
                USER_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_OPEN_LOG_PRINT, isLogPrint);
        editor.commit();
        // Applies the new switch to LogUtils at once, besides saving it for later reads.
        LogUtils.getConfig().setLogSwitch(isLogPrint);
    }

    /**
     * 获取当前选中的环境
     */
    public static NetConfig.Enviroment getCurrentEnv(Context context) {
        // The context argument is replaced by AppliContext.get(), so whatever is passed in, even
        // null, has no effect.
        context = AppliContext.get();
        SharedPreferences settings = context.getSharedPreferences(
                USER_SETTING, Context.MODE_PRIVATE);
        // Values are stored by enum name; with nothing saved the default is PRODUCT's string form,
        // which the loop below matches against name().
        String value = settings.getString(CURRENT_ENV, NetConfig.Enviroment.PRODUCT.toString());
        if (null != value) {
            NetConfig.Enviroment[] values = NetConfig.Enviroment.values();
            for (NetConfig.Enviroment enviroment : values) {
                if (enviroment.name().equals(value)) {
                    return enviroment;
                }
            }
        }
        // Reached only when the stored string matches no constant's name, for example a value
        // saved under a constant that no longer exists.
        return NetConfig.mEnviroment;
    }

    /**
     * 设置选中的环境
     */
    public static void setCurrentEnv(final Context context,
                                     NetConfig.Enviroment env) {
        SharedPreferences settings = context.getSharedPreferences(
                USER_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stores the constant's name, which getCurrentEnv matches back; a null env throws
        // NullPointerException here.
        editor.putString(CURRENT_ENV, env.name());
        editor.commit();
    }

}
