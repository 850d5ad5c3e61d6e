/*
 * Auto-adjust capability with flows of the control value and of its enabled state, plus a builder
 * for the enabled-state parameters.
 */
package com.galrenex.common.protocol.functions

import android.content.Context

import com.galrenex.common.manager.device.DeviceStatusManager

import kotlinx.coroutines.flow.Flow

interface AutoControlFunction {
    /**
     * 自动调节控制（本地和非本地通用流）
     */
    fun getAutoControlFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        return null
    }

    /**
     * 获取自动调节控制流
     * 如果设备需要异步获取，重写此方法并实现异步逻辑
     */
    suspend fun getAutoControlFlow(
        context: Context,
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        // Delegates to the synchronous overload, which returns null by default, so a device that
        // overrides neither gets no auto control flow.
        return getAutoControlFlow(onlineStatus, thingID)
    }

    /**
     * 自动调节启用状态流（本地和非本地通用流）
     */
    fun getAutoControlEnabledFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>?

    /**
     * 设置自动调节启用状态参数
     */
    fun getAutoControlEnabledParams(thingID: String): Map<String, Any?>
}
