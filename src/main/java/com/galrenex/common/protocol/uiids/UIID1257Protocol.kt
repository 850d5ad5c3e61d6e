/*
 * Maps a switch-and-brightness device onto the shared protocol: its flows read "switch" and
 * "brightness" from cloud status, and its command builders return single-key maps. Toggling reads
 * the last stored switch value, so it relies on DeviceStatusManager already holding that status.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 1257
 */
open class UIID1257Protocol : BaseProtocol(), SwitchFunction, BrightFunction {

    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any>? {
        return getPropertyFlow(onlineStatus, thingID, "switch")?.map { value ->
            value ?: "on" // 当数据为空时提供默认值，避免未知状态
        }
    }

    override fun getBrightFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>? {
        // A missing brightness reads as 100, just as a missing switch value reads as on.
        return getPropertyFlow(onlineStatus, thingID, BRIGHT_KEY)?.map { value ->
            value ?: 100
        }
    }

    override fun getToggleParams(thingID: String): Map<String, Any?> {
        // 从状态读取当前值，为空时视为开启
        val currentValue = DeviceStatusManager.getStatusProperty(thingID, "switch") ?: "on"
        
        // 统一的开关逻辑：当前开启时发送关闭指令，当前关闭时发送开启指令
        val nextValue = if (currentValue == "on") "off" else "on"
        
        // Example: a stored "off" gives "on". Any other value that is not exactly "on" also gives
        // "on".
        return mapOf("switch" to nextValue)
    }

    override fun getChangeBrightParams(thingID: String, bright: Any, extra: Map<*, *>?): Map<String, Any?> {
        return mapOf(BRIGHT_KEY to bright)
    }

    /**
     * 获取属性值流
     */
    override fun getPropertyFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        key: String
    ): Flow<Any?>? {
        // Only Online yields a flow; LanOnline and every other status return null, whereas the
        // curtain protocol also observes LAN status.
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.Online -> DeviceStatusManager.observeStatusProperty(thingID, key)
            else -> null
        }
    }

    companion object {
        private const val TAG = "UIID1257Protocol"
        private const val BRIGHT_KEY = "brightness"
    }
}
