/*
 * Looks up processes in ActivityManager's list of running app processes: the name of the process
 * this code runs in, matched by pid, and whether any process has a given name. Both public methods
 * go through runningProcesses, which gives null when the activity service is missing, and both
 * treat that null like a list with no match.
 */
package com.elmelio.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * 进程相关的系统工具
 */
public class SystemUtils {

    /**
     * 当前进程的名称
     */
    public static String getAppProcessName(Context context) {
        int pid = Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processes = runningProcesses(context);
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // With no entry for this pid, or no list at all, use the process name from the
        // application's manifest info.
        return context.getApplicationInfo().processName;
    }

    /**
     * 名为 processName 的进程是否在运行
     */
    public static boolean isAppAlive(Context context, String processName) {
        List<ActivityManager.RunningAppProcessInfo> processes = runningProcesses(context);
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager == null ? null : activityManager.getRunningAppProcesses();
    }
}
