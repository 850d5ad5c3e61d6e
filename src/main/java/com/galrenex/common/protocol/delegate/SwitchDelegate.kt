/*
 * Reads and builds the on/off switch property of a device through DeviceStatusManager, using the
 * LAN or cloud status according to the device's online state.
 */
package com.galrenex.common.protocol.delegate

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.SwitchFunction

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance

class SwitchDelegate : SwitchFunction {
    companion object {
        const val KEY = "switch"
    }

    /**
     * filterIsInstance drops values that are not strings. Any online state other than LanOnline or
     * Online yields no flow.
     */
    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String>? {
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline -> {
                DeviceStatusManager.observeLanStatusProperty(thingID, KEY).filterIsInstance<String>()
            }
            DeviceStatusManager.OnlineStatus.Online -> {
                DeviceStatusManager.observeStatusProperty(thingID, KEY).filterIsInstance<String>()
            }
            else -> {
                null
            }
        }
    }

    /**
     * LAN status is used before cloud status, and the current value is inverted. Only an exact
     * "on" gives "off"; anything else, including a missing value, gives "on". An offline or
     * unknown device returns an empty map.
     */
    override fun getToggleParams(thingID: String): Map<String, Any?> {
        val status = DeviceStatusManager.getDeviceStatus(thingID)?.let { deviceStatus ->
            when{
                deviceStatus.lanOnline -> deviceStatus.lanStatus
                deviceStatus.isOnline -> deviceStatus.status
                else -> null
            }
        }
        if (status != null) {
            val switchValue = getSwitchValueFromCardStatus(status)
            return mapOf(KEY to if(switchValue) "off" else "on")
        }
        return mapOf()
    }

    override fun getTurnOnOffParams(thingID: String, turnOn: Boolean):Map<String, Any?>{
        return mapOf(KEY to if(turnOn) "on" else "off")
    }

    private fun getSwitchValueFromCardStatus(cardStatus: Map<String, Any?>): Boolean {
        return cardStatus[KEY] == "on"
    }
}
