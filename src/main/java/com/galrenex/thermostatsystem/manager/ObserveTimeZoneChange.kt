/*
 * Republishes the global config when the central screen reports a time zone change.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.log.Logger
import com.galrenex.common.model.LocalTimeZoneInfo

internal suspend fun ThermostatSystemConfigSyncManager.onTimeZoneChanged(info: LocalTimeZoneInfo?) {
    Logger.d("ThermostatSystemConfigSyncManager", "监听时区中控屏改变: $info")
    // A null info publishes nothing.
    info?.let {
        publishGlobalConfig()
    }
}
