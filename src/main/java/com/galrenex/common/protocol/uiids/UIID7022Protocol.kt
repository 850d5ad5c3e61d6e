/*
 * Turns a multi-channel switch device's per-channel status properties into one combined
 * switch-state flow and into command maps for toggling all channels or a single one, and hands
 * energy readings to an ElectricityDelegate. Each channel is addressed as SWITCH_KEY plus its
 * index, for indexes 0 until size. Every status read and flow goes through DeviceStatusManager,
 * keyed by the thing or device ID. The report builders read threshold and live power values from
 * the same cached status.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.protocol.delegate.ElectricityDelegate
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.protocol.functions.CmdReportableFunction
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class UIID7022Protocol (
    val size: Int,
): BaseProtocol(),
    MultiSwitchFunction,
    ElectricityFunction,
    CmdReportableFunction,
    ActiveFunction{

    /**
     * Energy data requests (getKwh, getDataSliceCount) are answered by this single delegate
     * instance per protocol.
     */
    private val electricityDelegate = ElectricityDelegate()

    override fun getSwitchFlow(
        onlineStatus: OnlineStatus,
        thingID: String
    ) : Flow<List<MultiSwitchFunction.SwitchChannel>>?{
        // Any status other than Online yields no flow, so callers get null rather than a stale
        // channel list.
        if (onlineStatus != OnlineStatus.Online) {
            return null
        }
        val flows = Array(size) { index ->
            DeviceStatusManager.observeStatusProperty(thingID,"$SWITCH_KEY$index")
        }
        // combine emits only after every channel flow has emitted once. Each emission is a list in
        // channel order where only a value equal to true reads "on", so null or non-Boolean values
        // show as "off".
        return combine(*flows) { status ->
            return@combine status.mapIndexed { index, value ->
                MultiSwitchFunction.SwitchChannel(
                    outlet = index,
                    switch = when(value) {
                        true -> "on"
                        else -> "off"
                    }
                )
            }
        }
    }
    override fun getToggleParams(thingID: String): Map<String, Any> {
        // allOff is true only when every channel reads exactly false, and a null or missing
        // channel counts as not off. Example: with size 2, channel 0 false and channel 1 null give
        // allOff false, so both keys are sent as false; with both channels false, both are sent as
        // true.
        val allOff = (0 until size).all {
            DeviceStatusManager.getStatusProperty(thingID, "$SWITCH_KEY$it") == false
        }
        return (0 until size).associate {
            "$SWITCH_KEY$it" to allOff
        }
    }

    override fun getSwitchCount(thingID: String?): Int {
        return size
    }

    override fun getChannelToggleParams(thingID: String, outlet: Int): Map<String, Any> {
        // A missing or non-Boolean value is treated as off, so the command turns that channel on.
        val status = DeviceStatusManager.getStatusProperty(thingID, "$SWITCH_KEY${outlet}") as? Boolean
        return mapOf("$SWITCH_KEY${outlet}" to (status != true))
    }

    override fun getChannelTurnOnOffParams(
        thingID: String,
        outlet: Int,
        turnOn: Boolean
    ): Map<String, Any> {
        // Only the named channel is set; other channels are left out of the map.
        return mapOf("$SWITCH_KEY${outlet}" to turnOn)
    }

    override suspend fun getKwh(
        context: Context,
        thingID: String
    ): Map<String, String>? {
        return electricityDelegate.getKwh(context, thingID)
    }

    /**
     * productModel is not used; the count comes from the delegate alone.
     */
    override fun getDataSliceCount(productModel: String?): Int {
        return electricityDelegate.getDataSliceCount()
    }

    override suspend fun buildReportParams(
        cmd: String,
        deviceId: String
    ): Map<String, Any?>? {
        // Only "reportThresholdRange" yields parameters, and any other cmd returns null. Values
        // are read straight from cached status and may be null for a property that was never
        // reported.
        return when (cmd) {
            "reportThresholdRange" -> {
                mapOf(
                    "pUpRangeMin" to DeviceStatusManager.getStatusProperty(deviceId, "pUpRangeMin"),
                    "pUpRangeMax" to DeviceStatusManager.getStatusProperty(deviceId, "pUpRangeMax"),
                    "pLowRangeMin" to DeviceStatusManager.getStatusProperty(deviceId, "pLowRangeMin"),
                    "pLowRangeMax" to DeviceStatusManager.getStatusProperty(deviceId, "pLowRangeMax"),
                    "vRangeMin" to DeviceStatusManager.getStatusProperty(deviceId, "vRangeMin"),
                    "vRangeMax" to DeviceStatusManager.getStatusProperty(deviceId, "vRangeMax"),
                    "cRangeMin" to DeviceStatusManager.getStatusProperty(deviceId, "cRangeMin"),
                    "cRangeMax" to DeviceStatusManager.getStatusProperty(deviceId, "cRangeMax")
                )
            }
            else -> null
        }
    }

    override fun getActiveReportParams(thingId: String): Map<String, Any> {
        // Reads the latest cached power, current and voltage for thingId without any conversion.
        return mapOf(
            "power" to DeviceStatusManager.getStatusProperty(thingId, "power"),
            "current" to DeviceStatusManager.getStatusProperty(thingId, "current"),
            "voltage" to DeviceStatusManager.getStatusProperty(thingId, "voltage"),
        ) as Map<String, Any>
    }

    companion object{
        // Channel keys are this prefix followed by the channel index ("switch_00", "switch_01", ...)
        private const val SWITCH_KEY = "switch_0"
    }
}
