/*
 * Points the system screensaver at this app's dream service, turns it off again, and checks
 * whether it is the active one, all by reading and writing secure settings through CommandUtils.
 * Each method wraps its commands in runBlocking, so the calling thread waits until every command
 * has returned.
 */
package com.galrenex.nspanelpro.ui.activity.screensaver

import android.content.Context
import android.util.Log
import com.galrenex.common.utils.CommandUtils
import kotlinx.coroutines.runBlocking

/**
 * 管理系统屏保功能。
 */
object ScreenSaverSystemController {

    private const val TAG = "ScreenSaverSystem"

    /**
     * Flattened package/class component string that settings are set to; the other two methods
     * compare the trimmed settings output against it exactly.
     */
    val myDreamComponent = "com.veltaFen/com.galrenex.nspanelpro.service.screensaver.SimpleDreamService"

    fun enableMyDream(context: Context) = runBlocking {
        val enabledSuccess = CommandUtils.execSecureSetting("screensaver_enabled", "1")
        val activateOnSleepSuccess =
            CommandUtils.execSecureSetting("screensaver_activate_on_sleep", "1")
        val timeoutSuccess = CommandUtils.execSecureSetting("screensaver_timeout", "1000")
        val componentSuccess =
            CommandUtils.execSecureSetting("screensaver_components", myDreamComponent)
        // Results are only logged, and a failed write neither stops the later writes nor raises an
        // error.
        Log.i(
            TAG,
            "enableMyDream: $myDreamComponent, enabledSuccess=$enabledSuccess, componentSuccess=$componentSuccess activateOnSleepSuccess=$activateOnSleepSuccess  timeoutSuccess=$timeoutSuccess"
        )
    }

    fun disableMyDreamIfActive(context: Context) = runBlocking {
        val current = CommandUtils.execRootCommand("settings get secure screensaver_components")?.trim()
        // Leaves any other screensaver in place, and a null command result also counts as a
        // mismatch and skips.
        if (current != myDreamComponent) {
            return@runBlocking Log.i(TAG, "disableMyDreamIfActive skipped, current=$current")
        }
        val disabledSuccess = CommandUtils.execSecureSetting("screensaver_enabled", "0")
        // Clears the component as well as turning the screensaver off, so isMyDreamEnabled reports
        // false afterwards.
        val setComponentNull =
            CommandUtils.execSecureSetting("screensaver_components", "")
        Log.i(TAG, "disableMyDreamIfActive: disabledSuccess=$disabledSuccess, setComponentNull=$setComponentNull")
    }

    fun isMyDreamEnabled(context: Context) = runBlocking {
        val enabled = CommandUtils.execRootCommand("settings get secure screensaver_enabled")
        // Both settings must match, meaning the screensaver is on and this component is selected;
        // null output from either command yields false.
        if (enabled?.trim() != "1") {
            return@runBlocking false
        }
        CommandUtils.execRootCommand("settings get secure screensaver_components")
            ?.trim() == myDreamComponent
    }

}
