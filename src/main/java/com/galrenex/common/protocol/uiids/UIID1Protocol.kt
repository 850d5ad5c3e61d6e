/*
 * Turns a single on/off "switch" property into observable flows and outgoing command maps.
 * getSwitchFlow picks the LAN or cloud status stream from the online state the caller passes in.
 * getToggleParams reads the cached status from DeviceStatusManager and asks for the opposite
 * value. getTurnOnOffParams builds its command without reading any state.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.SwitchFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

open class UIID1Protocol : BaseProtocol(), 
    SwitchFunction {
    
    companion object {
        const val KEY = "switch"
    }

    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String?>? {
        return when {
            // A non-string switch value becomes null in the flow, and any other online state gives
            // no flow at all.
            onlineStatus == DeviceStatusManager.OnlineStatus.LanOnline ->
                DeviceStatusManager.observeLanStatusProperty(thingID, KEY).map { it as? String }
            onlineStatus == DeviceStatusManager.OnlineStatus.Online ->
                DeviceStatusManager.observeStatusProperty(thingID, KEY).map { it as? String }
            else -> null
        }
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        // LAN status is checked first, so it wins when both flags are set; no status, or neither
        // flag set, returns an empty map instead of a command.
        val cardStatus = DeviceStatusManager.getDeviceStatus(thingID)?.let {
            when {
                it.lanOnline -> it.lanStatus
                it.isOnline -> it.status
                else -> null
            }
        } ?: return emptyMap<String, Any>()

        val currentStatus = getSwitchValueFromCardStatus(cardStatus)
        // Anything other than exactly "on" (missing, null, another string) counts as off, e.g.
        // switch="off" or absent gives {switch: "on"}.
        return mapOf(KEY to if (currentStatus) "off" else "on")
    }

    override fun getTurnOnOffParams(thingID: String, turnOn: Boolean): Map<String, Any> {
        return mapOf(KEY to (if (turnOn) "on" else "off"))
    }

    /**
     * 从卡片状态中获取开关值
     */
    private fun getSwitchValueFromCardStatus(cardStatus: Map<String, Any>): Boolean {
        val status = cardStatus[KEY]
        return status == "on"
    }
}
