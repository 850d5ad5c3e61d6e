/*
 * Turns on the system screensaver and points it at a dream service by writing four secure settings
 * through CommandUtils, then logs each write's result. Any exception is caught and logged here, so
 * callers never see a failure.
 */
package com.galrenex.common.setting_config

import android.util.Log
import com.galrenex.common.utils.CommandUtils

suspend fun migrateAndEnableSystemScreensaver() {
    try {
        // Written as package/class, the flattened component form that the screensaver_components
        // setting holds.
        val myDream =
            "com.veltaFen/com.galrenex.nspanelpro.service.screensaver.SimpleDreamService"
        //开启屏保
        val enabledSuccess = CommandUtils.execSecureSetting("screensaver_enabled", "1")
        //休眠时启动屏保
        val activateOnSleepSuccess =
            CommandUtils.execSecureSetting("screensaver_activate_on_sleep", "1")
        //设置多少时间开启屏保
        val timeoutSuccess = CommandUtils.execSecureSetting("screensaver_timeout", "1000")

        val componentSuccess =
            CommandUtils.execSecureSetting("screensaver_components", myDream)
        Log.i("SystemSettingManager",
            "enableMyDream success, enabled=${enabledSuccess}, component=${componentSuccess}  activateOnSleepSuccess=${activateOnSleepSuccess}  timeoutSuccess=${timeoutSuccess}")
    } catch (e: Exception) {
        Log.e("SystemSettingManager", "initScreenProtection failed", e)
    }
}
