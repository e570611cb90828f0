// Stand-in for Tencent Bugly's CrashReport (crash reporting). Reports go nowhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
