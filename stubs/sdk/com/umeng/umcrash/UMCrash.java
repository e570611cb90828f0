// Stand-in for Umeng's UMCrash (crash reporting). Reports go nowhere.
package com.umeng.umcrash;

public class UMCrash {

    public static void registerUMCrashCallback(UMCrashCallback callback) {
    }
}
