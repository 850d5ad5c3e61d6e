/*
 * Converts untyped values into execution-device statuses for one thermostat system by reading the
 * switch state of the channel on its execution-device outlet.
 */
package com.galrenex.thermostatsystem.manager

import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.protocol.functions.MultiSwitchFunction

import kotlinx.coroutines.flow.FlowCollector

internal class SystemExecStatusCollector(
    private val collector: FlowCollector<ThermostatSystemStatusManager.ExecDeviceStatus>,
    private val system: ThermostatSystemEntity
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Online only when the channel matching the execution device's outlet (default 0) is switched on
        val status = when (value) {
            is List<*> -> value.filterIsInstance<MultiSwitchFunction.SwitchChannel>().find { it.outlet == (system.executionDevice.outlet ?: 0) }?.run {
                // Elements that are not SwitchChannel are ignored, and the first channel with a
                // matching outlet wins.
                ThermostatSystemStatusManager.ExecDeviceStatus.online(switch == "on")
            }
            else -> null
        } ?: ThermostatSystemStatusManager.ExecDeviceStatus.online(false)

        collector.emit(status)
    }
}
