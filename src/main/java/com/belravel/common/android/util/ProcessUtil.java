/*
 * Tells the main process from the app's other processes by comparing the current process's name
 * with the package name.
 */
package com.belravel.common.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/** Which of the app's processes the code runs in. */
public class ProcessUtil
{
    /** True in the process named after the package (not in a service's own process). */
    public static boolean isRunningInMainProcess(Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the process list can't be read, the answer defaults to true, as it does when the
        // current pid is not listed.
        if (manager == null || manager.getRunningAppProcesses() == null)
            return true;
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses())
        {
            if (info.pid == Process.myPid())
                return context.getPackageName().equals(info.processName);
        }
        return true;
    }
}
