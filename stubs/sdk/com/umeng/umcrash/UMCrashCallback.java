// Stand-in for Umeng's UMCrashCallback: extra text that a crash report carries.
package com.umeng.umcrash;

public interface UMCrashCallback {

    String onCallback();
}
