package com.galrenex.nspanelpro.ui.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.galrenex.common.log.Logger

/** Keeps the stack of open screens and logs each change of route. */
object RouteTracker {
    private const val TAG = "RouteTracker"
    private val routes = ArrayList<String>()
    /**
     * Keeps the lifecycle callbacks from being registered twice.
     */
    private var initialized = false

    /**
     * The last entry is the most recently created screen that has not been destroyed yet. The
     * value is null before any activity is created.
     */
    val currentRoute: String? get() = synchronized(routes) { routes.lastOrNull() }

    fun init(application: Application) {
        if (initialized) return
        initialized = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Entries are simple class names, so two open instances of one activity appear
                // twice.
                synchronized(routes) { routes.add(activity.javaClass.simpleName) }
                Logger.i(TAG, "route push: ${routes.joinToString(" > ")}")
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Removes the last entry with that name. The count per name stays right even when
                // an earlier instance is the one destroyed.
                synchronized(routes) { routes.lastIndexOf(activity.javaClass.simpleName).takeIf { it >= 0 }?.let { routes.removeAt(it) } }
                Logger.i(TAG, "route pop: ${routes.joinToString(" > ")}")
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
