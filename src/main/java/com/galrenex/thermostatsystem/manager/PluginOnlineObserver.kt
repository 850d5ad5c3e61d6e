/*
 * Logs that the plugin came online before calling onPluginOnline, so the log line always comes
 * before publishing starts.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.log.Logger

/** 将插件上线事件路由到 ThermostatSystemConfigSyncManager.onPluginOnline */
internal suspend fun ThermostatSystemConfigSyncManager.onPluginOnlineObserved() {
    Logger.i("ThermostatSystemConfigSyncManager", "收到插件上线事件，开始发布配置")
    this.onPluginOnline()
}
