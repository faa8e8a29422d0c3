/*
 * Finds this process's pid among the running processes and compares that entry's name with the
 * package name, so a secondary process with a different name gives false.
 */
package com.elbeto.sdk.union.plugin;

import android.app.ActivityManager;
import android.content.Context;

public class MainProcessUtil {

    /**
     * True when the running process is the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // Also false when the process list is unavailable or the pid is not in it.
        return false;
    }
}
