/*
 * Treats a device's switch outlets as light, fan, low-speed and high-speed channels, and builds
 * its status flows and command parameters. The switches property flow is filtered to lists,
 * parsed, merged into a shared state flow and optionally mapped to fan-and-light statuses. Both
 * command builders return the full switch list. Toggling reads the device's reported status first,
 * while speed changes read the shared state, which only advances while a switch flow is being
 * collected.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.FanLightFunction
import com.galrenex.common.protocol.functions.SwitchesChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UIID34Protocol(private val size: Int = 4) : BaseProtocol(), FanLightFunction {

    data class FanLightStatus(val lightOn: Boolean, val fanOn: Boolean, val speed: Int)

    /**
     * Starts with one off channel for each outlet from 0 to size-1; this list fixes which outlets
     * merges and speed commands include.
     */
    private val _switches = MutableStateFlow<List<SwitchesChannel>>(
        (0..<size).map { SwitchesChannel(SWITCH_OFF, it) }
    )

    val switches: StateFlow<List<SwitchesChannel>> = _switches.asStateFlow()

    override fun getFanLightStatusFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<FanLightStatus>? {
        return getSwitchFlow(onlineStatus, thingID)?.let { FanLightStatusFlow(it, this) }
    }

    internal fun isSwitchOn(channels: List<SwitchesChannel>, outlet: Int): Boolean {
        return channels.find { it.outlet == outlet }?.switch == SWITCH_ON
    }

    /**
     * Checks the speed outlets before the fan outlet, so the highest one that is on wins: fan and
     * low on gives 2, fan alone gives 1, nothing on gives 0.
     */
    internal fun getFanSpeed(channels: List<SwitchesChannel>): Int {
        return when {
            isSwitchOn(channels, SPEED_HIGH_OUTLET) -> 3
            isSwitchOn(channels, SPEED_LOW_OUTLET) -> 2
            isSwitchOn(channels, FAN_OUTLET) -> 1
            else -> 0
        }
    }

    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<List<SwitchesChannel>>? {
        val flow: Flow<Any?> = getPropertyFlow(onlineStatus, thingID, SWITCH_KEY) ?: return null
        return SwitchFilterFlow(flow).let { SwitchesFlow(it, this) }
    }

    /**
     * Keeps the stored outlets and their order, and outlets absent from the input keep their old
     * state. With everything stored off and the input [outlet 0 on, outlet 7 on], only outlet 0
     * turns on, and outlet 7 is dropped.
     */
    internal fun updateSwitchesState(receivedSwitches: List<SwitchesChannel>): List<SwitchesChannel> {
        val updatedSwitches = _switches.value.map { switch ->
            receivedSwitches.find { it.outlet == switch.outlet }
                ?.let { switch.copy(switch = it.switch) } ?: switch
        }
        _switches.value = updatedSwitches
        Log.d(TAG, "Switches updated: $updatedSwitches")
        return updatedSwitches
    }

    private fun getProperty(thingID: String, key: String): Any? {
        // Prefers the LAN status when the device is online over LAN, falls back to the cloud
        // status when it is online, and yields null otherwise.
        return DeviceStatusManager.getDeviceStatus(thingID)?.let { status ->
            when {
                status.lanOnline -> status.lanStatus?.get(key)
                status.isOnline -> status.status?.get(key)
                else -> null
            }
        }
    }

    override fun getTurnOnParams(thingID: String, outlet: Int): Map<String, Any?>? {
        // Uses the device's last reported switches when they are present and falls back to the
        // shared state when the property is missing or is not a list.
        val currentSwitches = (getProperty(thingID, SWITCH_KEY) as? List<*>)?.let { safeParseSwitches(it) } ?: switches.value

        // Light and fan outlets flip their current state; any other outlet is switched on
        val isOn = when (outlet) {
            LIGHT_OUTLET -> isSwitchOn(currentSwitches, LIGHT_OUTLET)
            FAN_OUTLET -> isSwitchOn(currentSwitches, FAN_OUTLET)
            else -> false
        }

        // Changes only the requested outlet. If the fan is reported on, the result turns the fan
        // off and leaves the other outlets as reported; the shared state is not changed here.
        val updatedSwitches = currentSwitches.map {
            if (it.outlet == outlet) it.copy(switch = if (isOn) SWITCH_OFF else SWITCH_ON) else it
        }

        Log.d(TAG, "Turn on/off outlet $outlet. New state: $updatedSwitches")
        return mapOf(SWITCH_KEY to switchesToRawList(updatedSwitches))
    }

    companion object {
        private const val TAG = "UIID34Protocol"
        private const val LIGHT_OUTLET = 0
        const val SWITCH_KEY: String = "switches"
        private const val FAN_OUTLET = 1
        private const val SPEED_LOW_OUTLET = 2
        private const val SPEED_HIGH_OUTLET = 3
        private const val SWITCH_ON = "on"
        private const val SWITCH_OFF = "off"
    }

    /**
     * Skips items that are not maps. A switch value other than on or off becomes off, and a
     * missing or non-numeric outlet becomes 0, so an outlet of 2.7 becomes 2.
     */
    internal fun safeParseSwitches(rawData: List<*>): List<SwitchesChannel> {
        return rawData.mapNotNull { item ->
            (item as? Map<*, *>)?.let {
                SwitchesChannel(
                    switch = it["switch"]?.toString()?.takeIf { s -> s == SWITCH_ON || s == SWITCH_OFF } ?: SWITCH_OFF,
                    outlet = (it["outlet"] as? Number)?.toInt() ?: 0
                )
            }
        }
    }

    private fun switchesToRawList(switches: List<SwitchesChannel>): List<Map<String, Any?>> {
        return switches.map { mapOf("switch" to it.switch, "outlet" to it.outlet) }
    }

    override fun getChangeSpeedParams(speed: Int): Map<String, List<Map<String, Any?>>> {
        require(speed in 1..3) { "Speed must be between 1 and 3" }

        // Built from the shared state, so other outlets keep their last merged state. Speed 2 sets
        // fan on, low on and high off, which getFanSpeed reads back as 2.
        val fullSwitches = _switches.value.map { switch ->
            when (switch.outlet) {
                FAN_OUTLET -> switch.copy(switch = SWITCH_ON)
                SPEED_LOW_OUTLET -> switch.copy(switch = if (speed == 2) SWITCH_ON else SWITCH_OFF)
                SPEED_HIGH_OUTLET -> switch.copy(switch = if (speed == 3) SWITCH_ON else SWITCH_OFF)
                else -> switch
            }
        }.map { mapOf("outlet" to it.outlet, "switch" to it.switch) }

        val result = mapOf(SWITCH_KEY to fullSwitches)
        Log.d(TAG, "Change speed to $speed. Full switches state: $result")
        return result
    }

}
