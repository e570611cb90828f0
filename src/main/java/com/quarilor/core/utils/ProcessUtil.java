/*
 * Decides whether the running process is the app's main process by comparing its name with the
 * package name. The name comes first from the ActivityManager's list of running processes, matched
 * on Process.myPid(), and only if that finds nothing, from the first line of /proc/<pid>/cmdline.
 * The result is cached in two static fields on the first successful lookup, so later calls return
 * it without asking the system again.
 */
package com.quarilor.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * 获取进程工具类
 */
public class ProcessUtil {
    private static String sProcessName;
    private static boolean sIsMainProcess;

    /**
     * @return 当前进程是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        // If both lookups return null the field stays null, so every later call repeats both
        // lookups; each such call still returns true.
        if (sProcessName == null) {
            sProcessName = getProcessNameByAm(context);
            if (sProcessName == null) {
                sProcessName = getProcessNameFromFile(Process.myPid());
            }
            String packageName = context.getPackageName();
            // A process whose name could not be found counts as main; a name made of the package
            // plus a suffix such as ":push" is not equal to the package name and gives false.
            sIsMainProcess = sProcessName == null || sProcessName.equals(packageName);
            LogUtils.d("Process", "主进程判断结果 = " + sIsMainProcess);
        }
        return sIsMainProcess;
    }

    /**
     * 通过AM服务获取进程名称
     */
    private static String getProcessNameByAm(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list may be null, which is treated the same as finding no entry with this pid.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            int myPid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid) {
                    LogUtils.d("Process", "通过AM获取到进程 " + myPid + " 为 " + info.processName);
                    return info.processName;
                }
            }
        }
        LogUtils.d("Process", "没有通过AM获取到进程名");
        return null;
    }

    /**
     * 通过获取进程存储文件的方式获取进程名称
     */
    private static String getProcessNameFromFile(int myPid) {

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new FileReader("/proc/" + myPid + "/cmdline"));
            // cmdline holds NUL-terminated arguments and no newline, so readLine returns the whole
            // content, or null for an empty file; trim then drops leading and trailing NULs, since
            // it strips every character up to U+0020.
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
                LogUtils.d("Process", "通过File获取到进程 " + myPid + " 为 " + processName);
            }
            // An empty or null name is returned unchanged; the finally block still closes the
            // reader after this return.
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtils.d("Process", "判断进程失败", throwable);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
                LogUtils.d("Process", "判断进程关闭文件失败", exception);
            }
        }
        // Reached only when opening or reading the file threw.
        return null;
    }
}
