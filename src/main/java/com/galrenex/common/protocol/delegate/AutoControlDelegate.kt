/*
 * Builds auto-control observation flows and the payload that flips the auto-control switch, using
 * DeviceStatusManager state. The flow getters return null when the device cannot be observed. The
 * params method reads a one-time status snapshot and prefers LAN status over cloud status.
 */
package com.galrenex.common.protocol.delegate

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.AutoControlFunction
import kotlinx.coroutines.flow.Flow

/**
 * 自动控制：观察自动控制状态，生成切换自动控制开关的参数
 */
class AutoControlDelegate : AutoControlFunction {
    
    companion object {
        private const val AUTO_CONTROL_KEY = "autoControl"
        private const val ANTO_CONTROL_ENABLED_KEY = "autoControlEnabled"
    }

    override fun getAutoControlFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        // Every status other than Offline, LanOnline included, observes the cloud status map for
        // autoControl.
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.Offline -> null
            else -> DeviceStatusManager.observeStatusProperty(thingID, AUTO_CONTROL_KEY)
        }
    }

    override fun getAutoControlEnabledFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        return getStatusProperty(onlineStatus, thingID, ANTO_CONTROL_ENABLED_KEY)
    }

    override fun getAutoControlEnabledParams(thingID: String): Map<String, Any> {
        val deviceStatus = DeviceStatusManager.getDeviceStatus(thingID)
        // LAN status wins when both flags are true; if neither is true, the method returns an
        // empty map.
        val status = when {
            deviceStatus?.lanOnline == true -> deviceStatus.lanStatus
            deviceStatus?.isOnline == true -> deviceStatus.status
            else -> null
        }
        if (status != null) {
            val oldAutoControlEnabled = status[ANTO_CONTROL_ENABLED_KEY]
            // Flips the current value: a numeric 0 gives 1, while 1, a missing key or a non-number
            // all give 0. So {autoControlEnabled: 1} comes only from a known disabled state.
            return mapOf(ANTO_CONTROL_ENABLED_KEY to if (oldAutoControlEnabled is Number && oldAutoControlEnabled.toInt() == 0) 1 else 0)
        }
        return emptyMap()
    }
    
    /**
     * 私有方法：根据在线状态获取对应的状态属性Flow
     */
    private fun getStatusProperty(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        key: String,
    ): Flow<Any?>? {
        // Only LanOnline and Online map to a flow; every other status yields null.
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline ->
                DeviceStatusManager.observeLanStatusProperty(thingID, key)

            DeviceStatusManager.OnlineStatus.Online ->
                DeviceStatusManager.observeStatusProperty(thingID, key)

            else -> null
        }
    }
}
