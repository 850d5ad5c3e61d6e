/*
 * Pairs a channel name with its outlet number.
 */
package com.galrenex.nspanelpro.models

data class ThermostatSystemExecDeviceChannelItem(
    val name: String,
    val outlet: Int,
)
