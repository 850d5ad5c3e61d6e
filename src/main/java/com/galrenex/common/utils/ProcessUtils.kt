package com.galrenex.common.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessUtils {

    fun getCurrentProcessName(context: Context): String? {
        // From API 28 the platform gives the process name directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        val pid = Process.myPid()
        // Below API 28 this pid is looked up among the running processes; a missing list or entry
        // gives null, and then isMainProcess is false.
        return activityManager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /**
     * The main process carries the package name as its process name
     */
    fun isMainProcess(context: Context): Boolean = getCurrentProcessName(context) == context.packageName
}
