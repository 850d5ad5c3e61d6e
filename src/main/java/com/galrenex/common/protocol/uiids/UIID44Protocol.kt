/*
 * Turns a device's "switch", "brightness" and "mode" values into observable flows and into command
 * maps for toggling and dimming. The flows use the online status the caller passes in. The command
 * builders instead look up the online status through DeviceStatusManager before they read the
 * current value.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.SwitchFunction

import kotlinx.coroutines.flow.Flow

class UIID44Protocol : BaseProtocol(), SwitchFunction, BrightFunction {

    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String> {
        return getPropertyFlow(onlineStatus, thingID, SWITCH_KEY) as Flow<String>
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        // Any current value other than "on", including a missing one, gives an "on" command, so
        // toggling from an unknown state switches the device on.
        return if (getDeviceStatusProperty(
                DeviceStatusManager.getOnlineStatusByDeviceId(thingID),
                thingID,
                SWITCH_KEY
            ) == "on"
        ) {
            mapOf(SWITCH_KEY to "off")
        } else {
            mapOf(SWITCH_KEY to "on")
        }
    }

    override fun getBrightFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any> {
        return getPropertyFlow(onlineStatus, thingID, BRIGHT_KEY) as Flow<Any>
    }

    override fun getChangeBrightParams(
        thingID: String,
        bright: Any,
        extra: Map<*, *>?
    ): Map<String, Any> {
        // Mode falls back to 1 when the status has none, so the command always carries a mode.
        val modeValue = getDeviceStatusProperty(
            DeviceStatusManager.getOnlineStatusByDeviceId(thingID),
            thingID,
            MODE_KEY
        ) ?: 1
        // Switch is forced to "on", so changing brightness also turns the device on.
        return mapOf(
            BRIGHT_KEY to bright,
            MODE_KEY to modeValue,
            SWITCH_KEY to "on"
        )
    }

    private fun getProperty(thingID: String, key: String): Any? {
        DeviceStatusManager.getDeviceStatus(thingID)?.let { deviceItem ->
            val deviceStatus = if (deviceItem.lanOnline) {
                deviceItem.lanStatus
            } else if (deviceItem.isOnline) {
                deviceItem.status
            } else {
                null
            }
            return deviceStatus?.get(key)
        }
        return null
    }

    companion object {
        const val TAG = "UIID44Protocol"

        const val SWITCH_KEY = "switch"
        const val BRIGHT_KEY = "brightness"
        const val MODE_KEY = "mode"
    }
}
