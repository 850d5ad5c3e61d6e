/*
 * Converts each device status from the status manager into a runtime status for the one system id
 * given at construction, then forwards it to the downstream collector together with the device's
 * on flag.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.service_manager.ThermostatSystemRuntimeStatus
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager

import kotlinx.coroutines.flow.FlowCollector

internal class ThermostatSystemLocalServiceStatusCollector(
    private val collector: FlowCollector<ThermostatSystemRuntimeStatus>,
    private val systemId: String,
) : FlowCollector<ThermostatSystemStatusManager.ExecDeviceStatus> {
    override suspend fun emit(value: ThermostatSystemStatusManager.ExecDeviceStatus) {
        collector.emit(
            ThermostatSystemRuntimeStatus(
                systemId,
                when {
                    value.unavailable -> "unavailable"
                    !value.validity -> "invalid"
                    !value.isOnline -> "offline"
                    else -> "online"
                },
                value.isOn,
            ),
        )
    }
}
