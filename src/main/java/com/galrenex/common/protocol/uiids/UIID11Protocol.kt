/*
 * Builds the commands sent to a curtain device and the flow that reports its position, as a
 * CurtainFunction on top of BaseProtocol. Open, pause and close each send one "switch" value.
 * Position is written and read through the same "setclose" key, so getPercentFlow observes the
 * value that getPercentParams sets.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.CurtainFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UIID11Protocol : BaseProtocol(), CurtainFunction {
    override fun getOpenParams(): Map<String, Any?> {
        return mapOf("switch" to "on")
    }

    override fun getPauseParams(): Map<String, Any?> {
        return mapOf("switch" to "pause")
    }

    override fun getCloseParams(): Map<String, Any?> {
        return mapOf("switch" to "off")
    }

    override fun getPercentParams(percent: Int): Map<String, Any?> {
        return mapOf("setclose" to percent)
    }

    override fun getPercentFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Int>? {
        val property = "setclose"
        // A missing or non-numeric value becomes 0. A null return means the device is neither
        // LAN-online nor online, so there is nothing to observe.
        return getDevicePropertyFlow(onlineStatus, thingID, property)?.map { (it as? Number)?.toInt() ?: 0 }
    }

    private fun getDevicePropertyFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String, property: String): Flow<Any?>? {
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline -> {
                DeviceStatusManager.observeLanStatusProperty(thingID, property)
            }

            DeviceStatusManager.OnlineStatus.Online -> {
                DeviceStatusManager.observeStatusProperty(thingID, property)
            }

            else -> null
        }
    }

    //默认支持校准，校准完成的状态流转与我们无关
    override fun getCalibState(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Boolean {
        return true
    }
}
