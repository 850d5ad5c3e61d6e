/*
 * Reports whether any activity of the application it is registered with is started, calling back
 * only on changes. Each start or stop adjusts a counter and then schedules a check on the main
 * looper. A newer check cancels the pending one, so only the last check in a burst runs. That
 * check calls back only when the result differs from the last reported state.
 */
package com.galrenex.nspanelpro.ui.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class LauncherForegroundDetector(
        private val callback: (isForeground: Boolean) -> Unit,
) : Application.ActivityLifecycleCallbacks {

    private var foregroundActivities = 0
    private var wasInForeground = false

    private val handler = Handler(Looper.getMainLooper())
    private var pendingCheck: Runnable? = null

    override fun onActivityStarted(activity: Activity) {
        foregroundActivities++
        checkForegroundState(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        foregroundActivities--
        checkForegroundState(activity)
    }

    private fun checkForegroundState(activity: Activity) {
        // Dropping the earlier check means a stop followed by a start within 350 ms yields one
        // evaluation and, with the count unchanged, no callback.
        pendingCheck?.let { handler.removeCallbacks(it) }
        pendingCheck = Runnable {
            val isForeground = foregroundActivities > 0
            if (isForeground != wasInForeground) {
                callback(isForeground)
                wasInForeground = isForeground
            }
        }
        // The delay lets the counter settle across activity switches before it is read.
        handler.postDelayed(pendingCheck!!, 350) // 延迟350毫秒再判断
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
