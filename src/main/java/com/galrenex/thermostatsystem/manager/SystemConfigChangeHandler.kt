/*
 * Publishes the antifrost configuration of the system with the constructor's id through the
 * manager on each change.
 */
package com.galrenex.thermostatsystem.manager

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.model.Antifrost

private const val TAG = "ThermostatSystemConfigSyncManager"

/**
 * 系统配置变更处理器
 *
 * 负责处理系统配置变更事件，包括：
 * - 冰冻防护配置更新
 */
internal class SystemConfigChangeHandler(
    private val systemId: String,
    private val manager: ThermostatSystemConfigSyncManager,
) {
    suspend operator fun invoke(antifrost: Antifrost?) {
        // A null antifrost is treated as a missing system: a warning is logged and nothing is
        // published.
        if (antifrost == null) {
            Logger.w(TAG, "系统不存在，停止监听: $systemId")
            return
        }
        Log.d(TAG, "系统配置变化，发布配置: systemId=$systemId")
        manager.publishSystemConfig(systemId, antifrost)
    }
}
