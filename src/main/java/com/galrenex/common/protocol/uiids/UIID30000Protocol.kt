/*
 * Reads and builds the state of a multi-channel switch, which is stored as a list of channel maps
 * under the "switches" key of a device's status. getSwitchFlow picks the LAN or the cloud status
 * stream from the online state, then turns each emitted value into a list of channels capped at
 * getSwitchCount. The three param builders take a status snapshot from getDeviceStatus and parse
 * the same list. Each returns a complete "switches" list with the requested states applied.
 * getSwitchCount uses the parsed channel count, falls back to endpoints advertising cluster "6",
 * and otherwise returns 1.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.MultiSwitchFunction.SwitchChannel
import android.util.Log

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.MultiSwitchFunction

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 多路开关
 * 开关状态名称为 switches
 */
open class UIID30000Protocol : BaseProtocol(),MultiSwitchFunction {

    companion object {
        const val TAG = "UIID30000Protocol"
        /**
         * Used both to read the status and as the only key of every returned params map.
         */
        internal const val KEY = "switches"

    }

    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<List<MultiSwitchFunction.SwitchChannel>?>? {
        // Only LanOnline and Online have a stream; any other state returns null instead of an
        // empty flow, so callers must handle null.
        val eventFlow = when (onlineStatus) {

            DeviceStatusManager.OnlineStatus.LanOnline -> DeviceStatusManager.observeLanStatusProperty(thingID, KEY)
            DeviceStatusManager.OnlineStatus.Online -> DeviceStatusManager.observeStatusProperty(thingID, KEY)
            else -> {
                return null
            }

        }

        val flow = eventFlow
            .map { value ->
                if (value is List<*>) {
                    // The cap is applied before entries that are not maps or that fromMap rejects
                    // are dropped, so the result can be shorter than the count: with a count of 2
                    // and a non-map first entry, only one channel comes out.
                    value
                        .take(getSwitchCount(thingID))
                        .mapNotNull { it as? Map<*, Any> }
                        .mapNotNull { SwitchChannel.fromMap(it) }
                }
                else {
                    // A non-list value emits null rather than an empty list.
                    null
                }
            }
        return flow
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        val deviceStatus = getDeviceStatus(thingID)
            ?: return emptyMap()
        val switches = deviceStatus[KEY] as? List<*>
        val switchChannels = switches?.mapNotNull { it as? Map<*,Any> }
            ?.mapNotNull { SwitchChannel.fromMap(it) }
            ?.take(getSwitchCount(thingID))
            ?: emptyList()
        // Any channel on turns all off; otherwise all on
        val toggle = if (switchChannels.any { it.switch == "on" }) { "off" } else { "on" }

        // Every channel gets the same state, so [on, off] becomes [off, off] and [off, off]
        // becomes [on, on].
        return mapOf(KEY to (switchChannels.map { SwitchChannel.toMap(it.outlet, toggle) }))
    }


    override fun getSwitchCount(thingID: String?): Int {
        // Stays 1 when thingID is null, the status is missing, or neither source yields a count.
        var size = 1
        thingID?.let { deviceId ->
            val deviceStatus = getDeviceStatus(deviceId)
                ?: return size
            val switches = deviceStatus[KEY] as? List<*>
            val energySwitches = switches?.mapNotNull { it as? Map<*,Any> }
                ?.mapNotNull { SwitchChannel.fromMap(it) }
                ?: emptyList()
            // Parsed channels take priority, so endpointList is read only when no channel parses.
            if (energySwitches.isNotEmpty()) {
                size = energySwitches.size
            } else {
                // Fall back to endpoints whose server clusters include "6"
                val endpointList = deviceStatus["endpointList"] as? List<*>
                // Only endpoints that are maps holding a list under serverClusterList count; any other
                // shape is skipped.
                val countList = endpointList?.filter {
                    ((it as? Map<*, *>)?.get("serverClusterList") as? List<*>)?.contains("6") == true
                }
                // A missing endpointList, or one with no matching endpoint, leaves the default of
                // 1.
                if (!countList.isNullOrEmpty()) {
                    size = countList.size
                }
            }
            Log.i(TAG, "getSwitchCount() size is ${size}")
        }
        return size
    }

    override fun getChannelToggleParams(thingID: String, outlet: Int): Map<String, Any> {
        val deviceStatus = getDeviceStatus(thingID)
            ?: return emptyMap()
        val switches = deviceStatus[KEY] as? List<*>
        val switchChannels = switches?.mapNotNull { it as? Map<*,Any> }
            ?.mapNotNull { SwitchChannel.fromMap(it) }
            ?: emptyList()
        // An outlet that is absent reads as not on and gives "on", but no entry matches it, so the
        // list is resent unchanged.
        val toggleStatus = if (switchChannels.find { it.outlet == outlet }?.switch == "on") { "off" } else { "on" }
        // The whole list is rebuilt; the other channels resend their current state. For example,
        // toggling outlet 1 in [0:on, 1:on] gives [0:on, 1:off].
        val out = switchChannels.map {
            if (it.outlet == outlet) {
                SwitchChannel.toMap(it.outlet, toggleStatus)
            }
            else {
                SwitchChannel.toMap(it.outlet, it.switch)
            }
        }
        return mapOf(KEY to out)
    }

    override fun getChannelTurnOnOffParams(thingID: String, outlet: Int, turnOn: Boolean): Map<String, Any> {
        val deviceStatus = getDeviceStatus(thingID)
            ?: return emptyMap()
        val switches = deviceStatus[KEY] as? List<*>
        val switchChannels = switches?.mapNotNull { it as? Map<*,Any> }
            ?.mapNotNull { SwitchChannel.fromMap(it) }
            ?: emptyList()
        val toggleStatus = if (turnOn) { "on" } else { "off" }
        // As in getChannelToggleParams, an unknown outlet leaves every channel at its current
        // state.
        val out = switchChannels.map {
            if (it.outlet == outlet) {
                SwitchChannel.toMap(it.outlet, toggleStatus)
            }
            else {
                SwitchChannel.toMap(it.outlet, it.switch)
            }
        }
        return mapOf(KEY to out)
    }
}
