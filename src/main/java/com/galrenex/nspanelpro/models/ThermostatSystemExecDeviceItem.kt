/*
 * Models the execution-device choices for a thermostat room as a closed set: a fixed "none" entry,
 * a device with one channel, or a device with a channel list and an expanded flag.
 */
package com.galrenex.nspanelpro.models

sealed class ThermostatSystemExecDeviceItem {
    abstract val id: String

    data object None: ThermostatSystemExecDeviceItem() {
        override val id: String
            get() = "none"
    }

    data class SingleChannel(override val id: String, val name: String): ThermostatSystemExecDeviceItem()
    data class MultiChannel(
        override val id: String,
        val name: String,
        val channels: List<ThermostatSystemExecDeviceChannelItem>,
        val expanded: Boolean
    ): ThermostatSystemExecDeviceItem()
}
